/*
 * Abstract button that asks for confirmation before acting. A click builds a Sim/Não panel around
 * msg, shown in a modal window on mobile sessions and otherwise in a PopupView at the click point.
 * Only Sim calls confirm(), and both answers close whichever window or popup holds the panel.
 */
package br.com.ellalix;

import br.com.talrolor.tela.AppContent;
import br.com.meldano.UteisVaadin;

import com.vaadin.event.ShortcutAction.KeyCode;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.shared.ui.window.WindowMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;

public abstract class ButtonConfirm extends Button {
	
	/**
	 * Shown in bold as HTML in the dialog; it starts as the caption and can be changed with setMsg
	 * before a click, since the panel is rebuilt on each click.
	 */
	private String msg;
	private boolean built;
	
	public ButtonConfirm() {
		this("");
	}
	
	public ButtonConfirm(String caption) {
		super(caption, null);
		msg = caption;
	}

	public abstract void confirm();

	@Override
	public void setParent(HasComponents parent) {
		super.setParent(parent);
		if (parent == null) {
			return;
		}
		// Only the first attach adds the click listener that opens the dialog.
		if (!built) {
			built = true;
			init();
		}
	}

	private void init() {
		super.addClickListener(new ClickListener() {
			@Override
			public void buttonClick(ClickEvent event) {
				if (UteisVaadin.isMobileSession()) {
					openWin();
				} else {
					openPop(event);
				}
			}
		});
	}

	private Component buildCofirm() {
		Panel panel = new Panel();
		panel.setSizeFull();
		panel.setStyleName("light");
		com.vaadin.ui.VerticalLayout content = new com.vaadin.ui.VerticalLayout();
		content.setSizeFull();
		content.setSpacing(true);
		content.setMargin(true);
		panel.setContent(content);
		Label text = new Label("<strong>" + getMsg() + "</strong>", ContentMode.HTML);
		content.addComponent(text);
		// Ratio 3 on the text gives it the free height, so the button bar sits below it at its own
		// size.
		content.setExpandRatio(text, 3f);
		com.vaadin.ui.HorizontalLayout bar = new com.vaadin.ui.HorizontalLayout();
		content.addComponent(bar);
		content.setComponentAlignment(bar, Alignment.MIDDLE_CENTER);
		bar.setSpacing(true);
		Button ok = new Button("Sim");
		// Enter answers Sim and Escape answers Não; the data values true and false mark which
		// answer each button is.
		ok.setClickShortcut(KeyCode.ENTER, null);
		ok.setData(true);
		ok.focus();
		bar.addComponent(ok);
		bar.setComponentAlignment(ok, Alignment.MIDDLE_RIGHT);
		ok.addClickListener(new ClickListener() {
			@Override
			public void buttonClick(ClickEvent event) {
				// The panel may sit in a window or a popup, so both are looked up and each one
				// found is closed before confirm() runs.
				com.vaadin.ui.Window w = UteisVaadin.getWindow(event.getButton());
				com.vaadin.ui.PopupView p = UteisVaadin.getPopupView(event.getButton());
				if (w != null) {
					w.close();
				}
				if (p != null) {
					p.setPopupVisible(false);
				}
				confirm();
			}
		});
		Button cancel = new Button("Não");
		cancel.setClickShortcut(KeyCode.ESCAPE, null);
		cancel.setData(false);
		bar.addComponent(cancel);
		cancel.addClickListener(new ClickListener() {
			@Override
			public void buttonClick(ClickEvent event) {
				com.vaadin.ui.Window w = UteisVaadin.getWindow(event.getButton());
				com.vaadin.ui.PopupView p = UteisVaadin.getPopupView(event.getButton());
				if (w != null) {
					w.close();
				}
				if (p != null) {
					p.setPopupVisible(false);
				}
			}
		});
		return panel;
	}

	private void openPop(ClickEvent event) {
		com.vaadin.ui.PopupView pop = UteisVaadin.createPopupView(buildCofirm());
		// Uses the click's client coordinates as the popup's top and left position in the app
		// content.
		AppContent.get().addComponent(pop, "top:" + event.getClientY() + ";left:" + event.getClientX());
		pop.setPopupVisible(true);
	}

	private void openWin() {
		com.vaadin.ui.Window win = UteisVaadin.createWindow(buildCofirm());
		getUI().addWindow(win);
		// The window is sized 50 % wide and 20 % high, and is modal so the rest of the UI waits
		// for an answer.
		win.setWidth(50f, Sizeable.Unit.PERCENTAGE);
		win.setHeight(20f, Sizeable.Unit.PERCENTAGE);
		win.setModal(true);
		win.setWindowMode(WindowMode.NORMAL);
	}
	
	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	public String getMsg() {
		return msg;
	}

}
