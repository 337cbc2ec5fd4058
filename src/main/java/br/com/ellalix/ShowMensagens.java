/*
 * Static helpers that show messages in the current UI: Vaadin notifications, a browser alert, a
 * confirm dialog, or a popup that collects messages. Each one needs UI.getCurrent() to return a
 * UI, so they only work on a thread serving a UI request. Most variants turn null text into an
 * empty string, replace each literal <br> with a line break, and use 300 ms when no positive delay
 * is given. The overloads differ only in notification type, position and delay.
 */
package br.com.ellalix;

import br.com.meldano.UteisVaadin;

import com.vaadin.server.ErrorMessage;
import com.vaadin.shared.Position;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;

public class ShowMensagens {

	// one message layout for each UI, kept in its session
	private static com.vaadin.ui.VerticalLayout layout() {
		// The key joins the class name and the UI id, so two browser tabs in one session get
		// separate layouts.
		String key = ShowMensagens.class.getName() + UI.getCurrent().getUIId();
		Object layout = UI.getCurrent().getSession().getAttribute(key);
		if (layout == null) {
			layout = new com.vaadin.ui.VerticalLayout();
			UI.getCurrent().getSession().setAttribute(key, layout);
		}
		return (com.vaadin.ui.VerticalLayout) layout;
	}
	private final static String MSG_ERR = "Erro na execução";

	public static void show(String s) {
		show(s, Notification.Type.HUMANIZED_MESSAGE);
	}

	public static void show(String s, Notification.Type type) {
		show(s, type, 0);
	}

	/**
	 * The long is cast to int, so values above Integer.MAX_VALUE wrap, and a negative result falls
	 * back to 300 ms.
	 */
	public static void show(String s, long miliSec) {
		show(s, Notification.Type.HUMANIZED_MESSAGE, (int) miliSec);
	}

	/**
	 * For example, "Saved<br>OK" is shown on two lines, and a delay of 0 becomes 300 ms.
	 */
	public static void show(String s, Notification.Type type, int miliSec) {
		if (s == null) {
			s = "";
		}
		Notification notif = new Notification(s.replaceAll("\\<br\\>", String.valueOf('\n')), type);
		notif.setDelayMsec(miliSec > 0 ? miliSec : 300);
		notif.show(UI.getCurrent().getPage());
	}

	/**
	 * Shows an error-type notification with the notificationFixe style; no delay is set here.
	 */
	public static void showFixe(String s) {
		if (s == null) {
			s = "";
		}
		Notification notif = new Notification(s.replaceAll("\\<br\\>", String.valueOf('\n')), Notification.Type.ERROR_MESSAGE);
		notif.setStyleName("notificationFixe");
		notif.show(UI.getCurrent().getPage());
	}

	public static void showTray(String s) {
		showTray(s, 5 * 1000);
	}

	/**
	 * s is used directly, so it must not be null.
	 */
	public static void showTray(String s, int miliSec) {
		Notification notif = new Notification(s.replaceAll("\\<br\\>", String.valueOf('\n')), Notification.Type.TRAY_NOTIFICATION);
		notif.setDelayMsec(miliSec);
		notif.show(UI.getCurrent().getPage());
	}

	public static void showFooter(String s) {
		showFooter(s, Notification.Type.HUMANIZED_MESSAGE);
	}

	public static void showFooter(String s, Notification.Type type) {
		showFooter(s, type, 0L);
	}

	public static void showFooter(String s, long miliSec) {
		showFooter(s, Notification.Type.HUMANIZED_MESSAGE, (int) miliSec);
	}

	public static void showFooter(String s, Notification.Type type, long miliSec) {
		if (s == null) {
			s = "";
		}
		Notification notif = new Notification(s.replaceAll("\\<br\\>", String.valueOf('\n')), type);
		notif.setDelayMsec(miliSec > 0 ? (int) miliSec : 300);
		notif.setPosition(Position.BOTTOM_CENTER);
		
		notif.show(UI.getCurrent().getPage());
	}

	public static void showTop(String s) {
		showTop(s, Notification.Type.HUMANIZED_MESSAGE);
	}

	public static void showTop(String s, Notification.Type type) {
		showTop(s, type, 0L);
	}

	public static void showTop(String s, long miliSec) {
		showTop(s, Notification.Type.HUMANIZED_MESSAGE, (int) miliSec);
	}

	public static void showTop(String s, Notification.Type type, long miliSec) {
		if (s == null) {
			s = "";
		}
		Notification notif = new Notification(s.replaceAll("\\<br\\>", String.valueOf('\n')), type);
		notif.setDelayMsec(miliSec > 0 ? (int) miliSec : 300);
		notif.setPosition(Position.TOP_CENTER);
		
		notif.show(UI.getCurrent().getPage());
	}

	public static void showAlerta(String s) {
		showAlerta(s, 300);
	}

	/**
	 * The delay is passed through unchanged, including zero or negative values.
	 */
	public static void showAlerta(String s, int miliSec) {
		if (s == null) {
			s = "";
		}
		Notification notif = new Notification(s.replaceAll("\\<br\\>", String.valueOf('\n')), Notification.Type.WARNING_MESSAGE);
		notif.setDelayMsec(miliSec);
		notif.show(UI.getCurrent().getPage());
	}

	public static void showAlertJavaScript(String s) {
		// Json.create(s).toJson() turns the text into a quoted, escaped JSON string, so quotes or
		// line breaks in s stay inside the alert argument.
		UI.getCurrent().getPage().getJavaScript().execute("alert(" + elemental.json.Json.create(s).toJson() + ");");
	}

	public static void showErro(ErrorMessage err) {
		if (err == null) {
			return;
		}
		// Shown as a humanized message, not an error, using the ErrorMessage's toString text.
		show(err.toString());
	}

	/**
	 * Each string is shown as its own notification, in order.
	 */
	public static void showErro(String... s) {
		for (String msg : s) {
			showErro(msg);
		}
	}

	/**
	 * Null or empty text is replaced by MSG_ERR.
	 */
	public static void showErro(String s) {
		if (s == null) {
			s = "";
		}
		if (s.isEmpty()) {
			s = MSG_ERR;
		}
		Notification notif = new Notification(s.replaceAll("\\<br\\>", String.valueOf('\n')), Notification.Type.ERROR_MESSAGE);
		notif.show(UI.getCurrent().getPage());
	}

	/**
	 * exec runs only when the dialog's confirm method is called. The size is set after the window
	 * is added to the UI.
	 */
	public static void confirm(String msg, final Runnable exec) {
		WindowConfirm dialog = new WindowConfirm(msg) {
			@Override
			public void confirm() {
				exec.run();
			}
		};
		UI.getCurrent().addWindow(dialog);
		dialog.setWidth("25%");
		dialog.setHeight("25%");
	}
	
	/**
	 * Appends s, rendered as HTML, to the per-UI layout and shows that layout in a popup. If
	 * UteisVaadin already has a popup for the layout, the popup is added again and now holds the
	 * new label. Otherwise a new popup is created, and its listener empties the layout when it is
	 * hidden. Messages therefore pile up only while the popup stays open.
	 */
	public static void addMsg(String s) {
		int left = (int) (UteisVaadin.getScreenWidth() - UteisVaadin.getScreenWidth(10));
		final com.vaadin.ui.VerticalLayout layout = layout();
		Label l = new Label(s);
		l.setContentMode(ContentMode.HTML);
		l.addStyleName("backgroundtransparent");
		layout.addComponent(l);
		layout.setStyleName("backgroundtransparent");
		layout.setStyleName("opacity");
		com.vaadin.ui.PopupView pop = UteisVaadin.getPopupView(layout);
		if (pop != null) {
			UteisVaadin.addPopUp(pop, 0.0F, left);
			return;
		}
		pop = UteisVaadin.createPopupView(layout, false);
		pop.addStyleName("backgroundtransparent");
		pop.addStyleName("opacity");
		pop.addPopupVisibilityListener(new com.vaadin.ui.PopupView.PopupVisibilityListener() {
			@Override
			public void popupVisibilityChange(com.vaadin.ui.PopupView.PopupVisibilityEvent event) {
				if (!event.isPopupVisible()) {
					layout.removeAllComponents();
				}
			}
		});
		UteisVaadin.addPopUp(pop, 0.0F, left);
	}

}
