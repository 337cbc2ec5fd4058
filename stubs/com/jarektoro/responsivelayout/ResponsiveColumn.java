/*
 * Stand-in for the com.jarektoro.responsivelayout add-on, which no registry serves: one cell of a
 * ResponsiveRow, holding a component and its width (1-12 units) and visibility per display size.
 */
package com.jarektoro.responsivelayout;

import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;

public class ResponsiveColumn extends CssLayout {

    private final int[] rules = { 12, 12, 12, 12 };
    private final boolean[] visible = { true, true, true, true };

    public ResponsiveColumn() {
    }

    public ResponsiveColumn(int xs) {
        this(xs, xs, xs, xs);
    }

    public ResponsiveColumn(int xs, int sm, int md, int lg) {
        withDisplayRules(xs, sm, md, lg);
    }

    public void setComponent(Component component) {
        removeAllComponents();
        if (component != null) {
            addComponent(component);
        }
    }

    public Component getComponent() {
        return getComponentCount() == 0 ? null : getComponent(0);
    }

    public ResponsiveColumn withComponent(Component component) {
        setComponent(component);
        return this;
    }

    public ResponsiveColumn withDisplayRules(int xs, int sm, int md, int lg) {
        rules[0] = xs;
        rules[1] = sm;
        rules[2] = md;
        rules[3] = lg;
        return this;
    }

    public ResponsiveColumn withVisibilityRules(boolean xs, boolean sm, boolean md, boolean lg) {
        visible[0] = xs;
        visible[1] = sm;
        visible[2] = md;
        visible[3] = lg;
        return this;
    }

    void setRule(ResponsiveLayout.DisplaySize size, int units) {
        rules[size.ordinal()] = units;
    }

    int getRule(ResponsiveLayout.DisplaySize size) {
        return rules[size.ordinal()];
    }

    boolean isVisible(ResponsiveLayout.DisplaySize size) {
        return visible[size.ordinal()];
    }
}
