/*
 * Thin subclass of Vaadin's PopupView whose two constructors pass their arguments straight
 * through.
 */
package br.com.ellalix;

import com.vaadin.ui.Component;

public class PopupView extends com.vaadin.ui.PopupView {

    public PopupView(String small, Component large) {
        super(small, large);
    }

    public PopupView(Content content) {
        super(content);
    }

}
