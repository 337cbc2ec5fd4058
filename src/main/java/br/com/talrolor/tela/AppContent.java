/*
 * Root absolute layout holding the application component and, through addComponent(Link), one
 * hidden link at a time pinned to the top-left corner.
 */
package br.com.talrolor.tela;

import br.com.meldano.AppInterface;

@SuppressWarnings("serial")
public class AppContent extends com.vaadin.ui.AbsoluteLayout {
	private AppInterface application;
	private com.vaadin.ui.Link globalLink;

	public AppContent() {
		super.setSizeFull();
	}

	/**
	 * Assumes the current UI's content is a Panel whose content is this layout; any other
	 * arrangement fails the casts.
	 */
	public static AppContent get() {
		return (AppContent) ((com.vaadin.ui.Panel) com.vaadin.ui.UI
				.getCurrent().getContent()).getContent();
	}

	public AppInterface getApplication() {
		return application;
	}

	public final void setCaption(final String caption) {
		// Sets the browser page title, so the layout must be attached to a UI.
		getUI().getPage().setTitle(caption);
	}

	@Deprecated
	public void replaceComponent(final com.vaadin.ui.Component oldComponent,
			final com.vaadin.ui.Component newComponent) {
		return;
	}

	/**
	 * Plain component adds are dropped, and so is a Link whose static type is Component; only the
	 * Link and AppInterface overloads add content.
	 */
	@Override
	@Deprecated
	public void addComponent(final com.vaadin.ui.Component c) {
		return;
	}

	public void addComponent(final com.vaadin.ui.Link c) {
		// Each new link replaces the previous one and stays hidden.
		c.setVisible(false);
		if (globalLink == null) {
			super.addComponent(c, "TOP:0;LEFT:0");
		} else {
			super.removeComponent(globalLink);
			super.addComponent(c, "TOP:0;LEFT:0");
		}
		globalLink = c;
	}

	public void addComponent(final AppInterface application) {
		this.application = application;
		// The application must also be a Component for this cast to succeed.
		super.addComponent((com.vaadin.ui.Component) application);
	}

}
