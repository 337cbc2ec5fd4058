/*
 * Adds a top bar with minimize and maximize/restore buttons above a separate inner layout. The
 * constructor builds the bar and both layouts at once, so the getters, the margin setters and
 * setModal work before the window is shown. The outer layout holds the bar at index 0, followed by
 * the inner layout, which takes all spare height; margins and replaceComponent apply to the inner
 * layout. Minimize hides the window. The maximize listener saves the size and units before
 * switching to 100%, and restores them on the next click.
 */
package br.com.ellalix;

import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;

public class WindowResize extends Window {

    private HorizontalLayout topBar;
    private Button btnMin;
    private Button btnResize;
    /**
     * Inner layout that receives margins and replacements; the local variable with the same name
     * in init is the outer layout.
     */
    private VerticalLayout content;

    public WindowResize() {
        this(null);
    }

    public WindowResize(String caption) {
        super(caption);
        // built at once, so the setters work before the window is shown
        init();
    }

    private void init() {

        VerticalLayout content = new VerticalLayout();
        content.setSizeFull();

        super.setContent(content);

        //Barra
        topBar = buildBarra();
        // Index 0 keeps the bar above anything added to the outer layout later.
        content.addComponent(topBar, 0);

        this.content = new VerticalLayout();
        this.content.setSizeFull();

        content.addComponent(this.content);
        // Only the inner layout has a ratio, so the bar keeps its natural height and the inner
        // layout fills the rest.
        content.setExpandRatio(this.content, 3.0f);
    }

    public Button getBtnResize() {
        return btnResize;
    }

    public Button getBtnMin() {
        return btnMin;
    }

    public void setMargin(MarginInfo marginInfo) {
        this.content.setMargin(marginInfo);
    }

    public void setMargin(boolean top, boolean right, boolean bottom, boolean left) {
        this.content.setMargin(new MarginInfo(top, right, bottom, left));
    }

    public void replaceComponent(Component oldComponent, Component newComponent) {
        this.content.replaceComponent(oldComponent, newComponent);
    }

    @Override
    public void setModal(boolean modal) {
        super.setModal(modal);
        // setModal(true) hides the minimize button and setModal(false) shows it again, overriding
        // an earlier setMinimizable call.
        btnMin.setVisible(!modal);
    }

    public void setMaximizable(boolean enabled) {
        btnResize.setVisible(enabled);
    }

    public void setMinimizable(boolean enabled) {
        btnMin.setVisible(enabled);
    }

    private HorizontalLayout buildBarra() {

        HorizontalLayout top = new HorizontalLayout();
        top.setMargin(false);

        top.setWidth("100%");

        btnMin = new Button();
        btnMin.setDescription("Minimizar janela");
        btnMin.setTabIndex(-1);
        btnMin.setIcon(new ThemeResource("images/minimize16x16.png"));
        btnMin.setHeight("100%");
        btnMin.setStyleName("link");

        btnMin.addClickListener(new com.vaadin.ui.Button.ClickListener() {

            public void buttonClick(com.vaadin.ui.Button.ClickEvent event) {
                focus();
                setVisible(false);
            }
        });

        top.addComponent(btnMin);
        top.setComponentAlignment(btnMin, Alignment.TOP_RIGHT);
        // Expanding the minimize button's slot pushes both buttons to the right edge of the
        // full-width bar.
        top.setExpandRatio(btnMin, 3.0f);

        btnResize = new Button();
        btnResize.setTabIndex(-1);
        btnResize.setDescription("Maximizar janela");
        btnResize.setIcon(new ThemeResource("images/minimized16x16.png"));
        btnResize.setHeight("100%");
        btnResize.setStyleName("link");

        btnResize.addClickListener(new com.vaadin.ui.Button.ClickListener() {

            // These fields belong to the single listener instance, so the saved size and the max
            // flag persist between clicks.
            float width;
            float height;
            Sizeable.Unit wU;
            Sizeable.Unit hU;
            boolean max;

            public void buttonClick(com.vaadin.ui.Button.ClickEvent event) {
                center();
                focus();
                // The first click saves the size, e.g. 400 by 300 px, and fills the available
                // area; the second click restores 400 by 300 px with the saved units.
                if (!max) {
                    width = getWidth();
                    height = getHeight();
                    wU = getWidthUnits();
                    hU = getHeightUnits();
                    setWidth("100%");
                    setHeight("100%");
                    event.getButton().setIcon(new ThemeResource("images/maximized16x16.png"));
                    event.getButton().setDescription("Restaurar janela");
                    max = true;
                } else {
                    setWidth(width, wU);
                    setHeight(height, hU);
                    event.getButton().setIcon(new ThemeResource("images/minimized16x16.png"));
                    event.getButton().setDescription("Maximizar janela");
                    max = false;
                }
            }
        });

        top.addComponent(btnResize);
        top.setComponentAlignment(btnResize, Alignment.TOP_RIGHT);

        return top;
    }

}
