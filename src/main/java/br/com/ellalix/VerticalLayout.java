/*
 * Vaadin VerticalLayout that takes margins as four flags and applies alignment or expand ratio to
 * the most recently added component.
 */
package br.com.ellalix;

import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;

public class VerticalLayout extends com.vaadin.ui.VerticalLayout {

    public VerticalLayout() {
        super();
    }

    public VerticalLayout(Component... children) {
        super(children);
    }

    public void setMargin(boolean top, boolean right, boolean bottom, boolean left) {
        super.setMargin(new MarginInfo(top, right, bottom, left));
    }

    // ALINHA O ULTIMO COMPONENTE ADICIONADO
    public void setComponentAlignment(Alignment alignment) {
        // Needs at least one child, because with none the index passed to getComponent is -1.
        super.setComponentAlignment(super.getComponent(super.getComponentCount() - 1), alignment);
    }
    
    // EXPANDE O ULTIMO COMPONENTE ADICIONADO
    public void setExpandRatio(float ratio) {
        super.setExpandRatio(super.getComponent(super.getComponentCount() - 1), ratio);
    }
}
