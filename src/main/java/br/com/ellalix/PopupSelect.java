/*
 * Shows a popup with an ExplorerFile chooser and a Prosseguir button, and passes the chooser's
 * File to the subclass's executar when the button is pressed. Every constructor ends in the
 * two-argument one. That constructor builds the content with init before setting the chooser's
 * caption and starting path, because selectFile exists only after init. The popup removes itself
 * from its parent layout when hidden.
 */
package br.com.ellalix;

import br.com.meldano.AppVariables;
import br.com.meldano.UteisVaadin;

import com.vaadin.ui.AbstractLayout;
import com.vaadin.ui.Component;

import java.io.File;

public abstract class PopupSelect extends com.vaadin.ui.PopupView {

    private com.vaadin.ui.VerticalLayout content;
    private ExplorerFile selectFile;
    private Button btn;

    public PopupSelect() {
        // The default start folder is WEB-INF under AppVariables.pathWeb, joined with the platform
        // separator.
        this(AppVariables.pathWeb + File.separator + "WEB-INF");
    }

    public PopupSelect(String path) {
        this("Selecione o destino", path);
    }

    public PopupSelect(String caption, String path) {
        super(null, null);
        init();
        selectFile.setCaption(caption);
        selectFile.setValue(path);
    }

    public abstract void executar(File file);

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
                // Returns the content field at the time of the call, so content may be assigned
                // after setContent.
                return content;
            }
        });

        content = new com.vaadin.ui.VerticalLayout();
        content.setSpacing(true);
        // The width comes from UteisVaadin.getScreenWidth(50), passed as a size string.
        content.setWidth(UteisVaadin.getScreenWidth(50) + "");

        selectFile = new ExplorerFile();

        content.addComponent(selectFile);
        content.addComponent(buildProsseguir());
    }

    private Button buildProsseguir() {
        btn = new Button("Prosseguir");
        btn.setDescription(btn.getCaption());
        btn.addListener(new com.vaadin.ui.Button.ClickListener() {

            @Override
            public void buttonClick(com.vaadin.ui.Button.ClickEvent event) {
                // The popup hides, and so leaves its parent, before executar runs.
                setPopupVisible(false);
                executar(selectFile.getValueFile());
            }
        });
        return btn;
    }

    @Override
    public void setCaption(String caption) {
        content.setCaption(caption);
    }

    public void setCaptionBtn(String caption) {
        btn.setCaption(caption);
        btn.setDescription(caption);
    }

    /**
     * Hands out the chooser so callers can set it up further, for example with another caption or
     * path.
     */
    public ExplorerFile getSelect() {
        return selectFile;
    }
}
