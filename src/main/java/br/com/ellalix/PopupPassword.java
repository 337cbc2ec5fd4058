/*
 * Shows a popup with one password field and calls the subclass's executar once the typed value
 * equals the password given to the constructor. The content is built in setParent each time the
 * popup gets a parent. The content holder returns the layout field when asked, so the field can be
 * assigned after setContent. A wrong value shows an alert and keeps the popup open. A match shows
 * a tray notice, hides the popup, which then removes itself from its parent, and runs executar.
 */
package br.com.ellalix;

import br.com.meldano.UteisMetodos;
import br.com.meldano.UteisVaadin;

import com.vaadin.ui.AbstractLayout;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.PasswordField;

public abstract class PopupPassword extends com.vaadin.ui.PopupView {

    private com.vaadin.ui.VerticalLayout content;
    private String pwd;

    public abstract void executar();

    public PopupPassword(String pwd) {
        super(null, null);
        this.pwd = pwd;
    }

    @Override
    public void setParent(HasComponents parent) {
        super.setParent(parent); 
        if (parent == null) {
            return;
        }
        init();
    }

    private void init() {

        super.setHideOnMouseOut(false);

        super.addPopupVisibilityListener(new PopupVisibilityListener() {

            @Override
            public void popupVisibilityChange(PopupVisibilityEvent event) {
                if (!event.isPopupVisible()) {
                    ((AbstractLayout) event.getPopupView().getParent()).removeComponent(event.getPopupView());
                }
            }
        });

        super.setContent(new Content() {

            @Override
            public String getMinimizedValueAsHTML() {
                return "";
            }

            @Override
            public Component getPopupComponent() {
                return content;
            }
        });

        content = new com.vaadin.ui.VerticalLayout();
        content.setSpacing(true);
        // The width comes from UteisVaadin.getScreenWidth(10), passed as a size string.
        content.setWidth(UteisVaadin.getScreenWidth(10) + "");
        content.addComponent(buildPassword());
    }

    private Component buildPassword() {
        PasswordField field = new PasswordField();
        field.setWidth("100%");
        field.addValueChangeListener(new com.vaadin.data.Property.ValueChangeListener() {

            @Override
            public void valueChange(com.vaadin.data.Property.ValueChangeEvent event) {

                // A null field value becomes "" through UteisMetodos.nz before the comparison.
                String value = UteisMetodos.nz(event.getProperty().getValue(), "");

                if (!pwd.equals(value)) {
                    ShowMensagens.showAlerta("Senha incorreta");
                    return;
                }

                ShowMensagens.showTray("ok");
                setPopupVisible(false);
                executar();

            }
        });

        return field;
    }
}
