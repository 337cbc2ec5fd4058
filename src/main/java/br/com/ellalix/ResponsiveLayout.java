/*
 * Responsive layout that starts with one spaced row and sends addComponent, spacing, alignment,
 * margin and expand ratio to that row. addRow puts extra rows on the layout itself, next to the
 * default row.
 */
package br.com.ellalix;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;

public class ResponsiveLayout extends com.jarektoro.responsivelayout.ResponsiveLayout {

    private ResponsiveRow row;

    public ResponsiveLayout() {
        row = new ResponsiveRow();
        row.setSpacing(true);
        super.addComponent(row);
    }

    @Override
    public ResponsiveRow addRow() {
        ResponsiveRow r = new ResponsiveRow();
        super.addComponent(r);
        return r;
    }

    /**
     * The index counts the default row's children, which are the columns its addComponent wraps
     * around each component.
     */
    public Component getComponent(int index) throws IndexOutOfBoundsException {
        return row.getComponent(index);
    }

    public void addRow(ResponsiveRow responsiveRow) {
        super.addComponent(responsiveRow);
    }

    @Override
    public void addComponent(Component c) {
        row.addComponent(c);
    }

    public void setSpacing(boolean spacing) {
        row.setSpacing(spacing);
    }

    public void setDefaultComponentAlignment(Alignment defaultAlignment) {
        row.setDefaultComponentAlignment(defaultAlignment);
    }

    public void setMargin(boolean enabled) {
        row.setMargin(enabled);
    }

    public void setExpandRatio(Component component, float ratio) {
        // The float is cut to an int here, so 2.7 becomes 2.
        row.setExpandRatio(component, (int) ratio);
    }

}
