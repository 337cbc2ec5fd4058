/*
 * Label whose HTML content is a single non-breaking space, so it shows no visible text.
 */
package br.com.ellalix;

import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Label;

public class SpaceLabel extends Label {

	public SpaceLabel() {
		super("&nbsp;", ContentMode.HTML);
	}

}
