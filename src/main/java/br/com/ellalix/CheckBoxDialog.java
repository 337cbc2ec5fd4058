/*
 * Check box that, when ticked, opens a window asking "Concluir?" and runs concluir if the user
 * confirms; unCheked is called as soon as the window opens, without waiting for the answer.
 */
package br.com.ellalix;

import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;

public abstract class CheckBoxDialog extends CheckBox {

    public abstract void unCheked();

    public abstract void concluir();

    public CheckBoxDialog() {

        super.setDescription("Concluir");
        super.setImmediate(true);
        super.addListener(new Component.Listener() {
            @Override
            public void componentEvent(Component.Event event) {
                // Unticking is ignored.
                if (!((CheckBox) event.getComponent()).getValue()) {
                    return;
                }
                getUI().addWindow(new WindowConfirm("Concluir?") {
                    @Override
                    public void confirm() {
                        concluir();
                    }
                });
                unCheked();
            }
        });
    }
}
