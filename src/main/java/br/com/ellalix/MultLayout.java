package br.com.ellalix;

import com.vaadin.ui.Component;
import com.vaadin.ui.CustomComponent;

/**
 * Uma linha de componentes (AutoLayout, AutoResponsiveLayout e a barra do UploadFile): tudo passa
 * ao HorizontalLayout raiz.
 */
public class MultLayout extends CustomComponent {

    private final com.vaadin.ui.HorizontalLayout root = new com.vaadin.ui.HorizontalLayout();

    public MultLayout() {
        setCompositionRoot(root);
    }

    @Override
    public com.vaadin.ui.HorizontalLayout getCompositionRoot() {
        return root;
    }

    /**
     * The row fills a width given here, or keeps to its content without one.
     */
    @Override
    public void setWidth(float width, Unit unit) {
        super.setWidth(width, unit);
        if (root != null) {
            root.setWidth(width < 0 ? -1 : 100, width < 0 ? Unit.PIXELS : Unit.PERCENTAGE);
        }
    }

    public void addComponent(Component c) {
        root.addComponent(c);
    }

    public void setExpandRatio(Component c, float ratio) {
        root.setExpandRatio(c, ratio);
    }

    public float getExpandRatio(Component c) {
        return root.getExpandRatio(c);
    }

    public Component getComponent(int index) {
        return root.getComponent(index);
    }

    @Override
    public int getComponentCount() {
        return root.getComponentCount();
    }

    public void setSpacing(boolean spacing) {
        root.setSpacing(spacing);
    }

    public void setMargin(boolean margin) {
        root.setMargin(margin);
    }
}
