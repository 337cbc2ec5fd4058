/*
 * Stand-in for the com.jarektoro.responsivelayout add-on, which no registry serves: a row whose
 * columns take their share of 12 units at the current display size, wrapping onto new lines.
 */
package com.jarektoro.responsivelayout;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;

public class ResponsiveRow extends CssLayout {

    public static class NotResponsiveColumnException extends Exception {
        public NotResponsiveColumnException(String message) {
            super(message);
        }
    }

    private boolean horizontalSpacing;
    private boolean verticalSpacing;
    private boolean margin;
    private Alignment alignment = Alignment.TOP_LEFT;

    public ResponsiveRow() {
        setWidth("100%");
    }

    public void addColumn(ResponsiveColumn column) {
        super.addComponent(column);
    }

    public ResponsiveColumn addColumn() {
        ResponsiveColumn column = new ResponsiveColumn();
        addColumn(column);
        return column;
    }

    public ResponsiveColumn getColumn(int index) throws NotResponsiveColumnException {
        if (index < 0 || index >= getComponentCount() || !(getComponent(index) instanceof ResponsiveColumn)) {
            throw new NotResponsiveColumnException("No column at " + index);
        }
        return (ResponsiveColumn) getComponent(index);
    }

    public void setExpandRatio(ResponsiveColumn column, ResponsiveLayout.DisplaySize size, int units) {
        column.setRule(size, units);
        markAsDirty();
    }

    public void setSpacing(boolean spacing) {
        setHorizontalSpacing(spacing);
        setVerticalSpacing(spacing);
    }

    public void setHorizontalSpacing(boolean spacing) {
        horizontalSpacing = spacing;
        markAsDirty();
    }

    public void setVerticalSpacing(boolean spacing) {
        verticalSpacing = spacing;
        markAsDirty();
    }

    public void setMargin(boolean margin) {
        this.margin = margin;
        markAsDirty();
    }

    public void setDefaultComponentAlignment(Alignment alignment) {
        this.alignment = alignment;
        markAsDirty();
    }

    @Override
    protected String getCss(Component c) {
        String css = "box-sizing:border-box;display:inline-block;vertical-align:"
                + (alignment.isBottom() ? "bottom" : alignment.isMiddle() ? "middle" : "top")
                + ";text-align:" + (alignment.isRight() ? "right" : alignment.isCenter() ? "center" : "left") + ";";
        if (horizontalSpacing) {
            css += "padding-left:6px;padding-right:6px;";
        }
        if (verticalSpacing) {
            css += "padding-top:6px;padding-bottom:6px;";
        }
        if (margin) {
            css += "margin:6px 0;";
        }
        if (c instanceof ResponsiveColumn) {
            ResponsiveColumn column = (ResponsiveColumn) c;
            // Unlike the add-on, where the browser's CSS picks each column's width, this stub
            // fixes the width from the page's browser width when the row's CSS is built. A later
            // resize changes nothing until the row is marked dirty again.
            ResponsiveLayout.DisplaySize size = ResponsiveLayout.DisplaySize.current();
            if (!column.isVisible(size)) {
                return "display:none;";
            }
            css += "width:" + (column.getRule(size) * 100f / 12f) + "%;";
        }
        return css;
    }
}
