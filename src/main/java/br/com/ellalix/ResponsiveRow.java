/*
 * Row that wraps each added component in its own column. It finds that column again to remove the
 * component or to set its expand ratio.
 */
package br.com.ellalix;

import com.vaadin.ui.Component;

public class ResponsiveRow extends com.jarektoro.responsivelayout.ResponsiveRow {

    public ResponsiveRow() {
        super.setWidth("99%");
    }

    public void addComponent(Component component) {
        com.jarektoro.responsivelayout.ResponsiveColumn column = new com.jarektoro.responsivelayout.ResponsiveColumn();
        column.setComponent(component);
        // Widths of 12, 6, 4 and 2 units on the 12-unit grid for xs, sm, md and lg give one item
        // per line on the smallest screens and six on the largest.
        column.withDisplayRules(12, 6, 4, 2);
        super.addColumn(column);
    }

    @Override
    public void removeComponent(Component component) {

        // Looks for the column whose content is the component and removes the whole column, so no
        // empty column is left behind.
        for (int i = 0; i < getComponentCount(); i++) {
            if (getComponent(i) instanceof com.jarektoro.responsivelayout.ResponsiveColumn) {
                com.jarektoro.responsivelayout.ResponsiveColumn col = (com.jarektoro.responsivelayout.ResponsiveColumn) getComponent(i);
                if (col.getComponent() == component) {
                    super.removeComponent(col);
                    return;
                }
            }
        }

        // When no wrapping column matches, for example because a column itself was passed, the
        // component is removed directly.
        super.removeComponent(component);
    }

    /**
     * The ratio, cut to an int of at least one unit, goes to the column that holds the component
     * on all four sizes.
     */
    public void setExpandRatio(Component component, float ratio) {
        // For example, 2.7 gives 2 and 0.5 gives 1.
        int units = Math.max(1, (int) ratio);
        try {
            // A component outside this row gives the index -1.
            com.jarektoro.responsivelayout.ResponsiveColumn c = super.getColumn(super.getComponentIndex(component.getParent()));
            super.setExpandRatio(c, com.jarektoro.responsivelayout.ResponsiveLayout.DisplaySize.SM, units);
            super.setExpandRatio(c, com.jarektoro.responsivelayout.ResponsiveLayout.DisplaySize.MD, units);
            super.setExpandRatio(c, com.jarektoro.responsivelayout.ResponsiveLayout.DisplaySize.XS, units);
            super.setExpandRatio(c, com.jarektoro.responsivelayout.ResponsiveLayout.DisplaySize.LG, units);
        } catch (NotResponsiveColumnException e) {

        }
    }
}
