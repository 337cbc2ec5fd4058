/*
 * Stand-in for the com.jarektoro.responsivelayout add-on, which no registry serves: only the
 * members this project calls, laying rows out on a 12-unit grid by the browser's width.
 */
package com.jarektoro.responsivelayout;

import com.vaadin.server.Page;
import com.vaadin.ui.CssLayout;

public class ResponsiveLayout extends CssLayout {

    /** Browser widths: XS below 768px, SM below 992px, MD below 1200px, LG from there. */
    public enum DisplaySize {
        XS, SM, MD, LG;

        static DisplaySize current() {
            int width = Page.getCurrent() == null ? 1200 : Page.getCurrent().getBrowserWindowWidth();
            return width < 768 ? XS : width < 992 ? SM : width < 1200 ? MD : LG;
        }
    }

    public ResponsiveLayout() {
        setWidth("100%");
    }

    public ResponsiveRow addRow() {
        ResponsiveRow row = new ResponsiveRow();
        addComponent(row);
        return row;
    }
}
