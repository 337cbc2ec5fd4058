/*
 * Builds a modal yes/no dialog that shows a message in bold HTML and calls the subclass's confirm
 * only when yes is clicked. init builds the dialog lazily, on the first attach or the first
 * addComponent, and the getContent check in setParent keeps it from being built twice. Enter
 * clicks the yes button and Escape clicks the no button. Both buttons close the window, and yes
 * then runs confirm.
 */
package br.com.ellalix;

import com.vaadin.event.ShortcutAction.KeyCode;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractComponentContainer;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;

public abstract class WindowConfirm extends com.vaadin.ui.Window {
	
	protected static final String DEFAULT_OK_CAPTION = "Sim";
	protected static final String DEFAULT_CANCEL_CAPTION = "Não";
	
	/**
	 * Goes into the label as HTML markup and is read only when init builds the dialog, so calling
	 * setMessage after that changes nothing on screen.
	 */
	private String message;
	
	public WindowConfirm() {
		
	}
	
	public WindowConfirm(String message) {
		this.message = message;
	}
	
	public abstract void confirm();

	@Override
	public void setParent(HasComponents parent) {
		super.setParent(parent);
		// built once, when first shown or when a component is first added
		if (parent == null || getContent() != null) {
			return;
		}
		init();
	}

	private void init() {
		super.center();
		super.setModal(true);
		super.setResizable(false);
		super.setClosable(false);
		super.setWidth("25%");
		super.setHeight("25%");
		
		Panel panel = new Panel();
		panel.setSizeFull();
		panel.setStyleName("light");
		super.setContent(panel);
		
		VerticalLayout content = new VerticalLayout();
		content.setSizeFull();
		content.setSpacing(true);
		content.setMargin(true);
		panel.setContent(content);
		
		Label text = new Label("<strong>" + message + "</strong>",
				ContentMode.HTML);
		content.addComponent(text);
		// Only the label has an expand ratio, so it takes all the spare height and the button bar
		// keeps its natural height below it.
		content.setExpandRatio(text, 3.0f);
		
		HorizontalLayout bar = new HorizontalLayout();
		content.addComponent(bar);
		content.setComponentAlignment(bar, Alignment.MIDDLE_CENTER);
		bar.setSpacing(true);
		
		Button ok = new Button(DEFAULT_OK_CAPTION);
		// The data flag tells the buttons apart: true for yes, false for no.
		ok.setData(true);
		ok.setClickShortcut(KeyCode.ENTER, null);
		ok.setStyleName("primary");
		ok.focus();
		bar.addComponent(ok);
		bar.setComponentAlignment(ok, Alignment.MIDDLE_RIGHT);
		ok.addClickListener(new com.vaadin.ui.Button.ClickListener() {
			
			@Override
			public void buttonClick(com.vaadin.ui.Button.ClickEvent event) {
				// Closes first, so confirm runs after the dialog has been removed.
				close();
				confirm();
			}
		});
		
		Button cancel = new Button(DEFAULT_CANCEL_CAPTION);
		cancel.setData(false);
		cancel.setClickShortcut(KeyCode.ESCAPE, null);
		bar.addComponent(cancel);
		cancel.addClickListener(new com.vaadin.ui.Button.ClickListener() {
			
			@Override
			public void buttonClick(com.vaadin.ui.Button.ClickEvent event) {
				close();
			}
		});
	}
	
	public void addComponent(Component c) {
		// Builds the dialog if needed, so the panel and its inner layout exist; added components
		// go after the message and the button bar.
		if (getContent() == null) {
			init();
		}
		((AbstractComponentContainer) ((Panel) getContent()).getContent()).addComponent(c);
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
