/*
 * Shows a fixed-position, modal, undraggable window that cannot be closed, 250 wide, with a
 * message in red; the constructor builds all of it.
 */
package br.com.ellalix;

import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.AbstractComponentContainer;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;

public class WindowLocked extends Window {

	@SuppressWarnings("deprecation")
	public WindowLocked(String msg) {

		VerticalLayout v = new VerticalLayout();
		setContent(v);
		center();
		setStyleName("dialog2");
		setClosable(false);
		setModal(true);
		setResizable(false);
		setDraggable(false);
		setWidth("250");
		v.setHeight("40");
		v.setMargin(new MarginInfo(false, false, false, true));

		Label lab = new Label("<font size=3 color=red> " + msg + " </font>",
				Label.CONTENT_RAW);
		addComponent(lab);
	}

	public void addComponent(Component c) {
		((AbstractComponentContainer) getContent()).addComponent(c);
	}

}
