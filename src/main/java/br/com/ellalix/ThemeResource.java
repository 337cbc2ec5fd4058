/*
 * Theme resource that, in a mobile session and unless fix is true, swaps "16x16" for "24x24", so
 * "images/check16x16.png" becomes "images/check24x24.png".
 */
package br.com.ellalix;

import br.com.meldano.UteisVaadin;

public class ThemeResource extends com.vaadin.server.ThemeResource {

    public ThemeResource(String resourceId) {
        this(false, resourceId);
    }

    public ThemeResource(boolean fix, String resourceId) {
        super(UteisVaadin.isMobileSession() && !fix ? resourceId.replaceAll("16x16", "24x24") : resourceId);
    }
}
