/*
 * Exercises the confirm, password, list, shortcut, map, message, popup, window, accordion and
 * download helpers inside the UI and AppContent that VaadinTestCase sets up. Buttons are pressed
 * by caption through click, and components are located with findAll. Private Vaadin state, such as
 * a popup's shortcut actions, is read by reflection. Anonymous subclasses bump one-element array
 * holders, so each test can count how often their callbacks ran.
 */
package br.com.ellalix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.VaadinTestCase;
import br.com.meldano.UteisVaadin;

import com.vaadin.event.MouseEvents;
import com.vaadin.event.ShortcutListener;
import com.vaadin.server.ConnectorResource;
import com.vaadin.shared.MouseEventDetails;
import com.vaadin.ui.BrowserFrame;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Label;
import com.vaadin.ui.Link;
import com.vaadin.ui.MenuBar;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.PopupView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DialogsTest extends VaadinTestCase {

	/**
	 * Reads the resource's download stream in full as UTF-8. The resource must be a
	 * ConnectorResource, such as a StreamResource, or the cast fails.
	 */
	private static String read(com.vaadin.server.Resource resource) throws Exception {
		return new String(read(((ConnectorResource) resource).getStream().getStream()), "UTF-8");
	}

	/**
	 * Returns the last PopupView found depth first below AppContent. The message test relies on
	 * its message popup being that one.
	 */
	private PopupView shownPopup() {
		List<PopupView> pops = findAll(PopupView.class, appContent);
		return pops.get(pops.size() - 1);
	}

	@Test
	public void confirmsRunTheirActionOnYesOnly() {
		final int[] runs = { 0 };
		WindowConfirm window = new WindowConfirm("Excluir?") {
			@Override
			public void confirm() {
				runs[0]++;
			}
		};
		// Labels added before and after the window is shown both land after the bold title label,
		// in the order of the calls.
		window.addComponent(new Label("antes"));
		ui.addWindow(window);
		window.addComponent(new Label("extra"));
		assertEquals(Arrays.asList("<strong>Excluir?</strong>", "antes", "extra"),
				findAll(Label.class, window).stream().map(Label::getValue).collect(java.util.stream.Collectors.toList()));
		// Não must close the window without confirming. The window is then added again, and Sim
		// runs confirm once and leaves no window open.
		click(window, "Não");
		assertEquals(0, runs[0]);
		ui.addWindow(window);
		click(window, "Sim");
		assertEquals(1, runs[0]);
		assertTrue(ui.getWindows().isEmpty());

		ButtonConfirm button = attach(new ButtonConfirm("Apagar") {
			@Override
			public void confirm() {
				runs[0]++;
			}
		});
		// Attaching the same button twice must still leave exactly one visible confirmation popup
		// after a click.
		attach(button);
		button.click();
		assertEquals(1, findAll(PopupView.class, appContent).stream().filter(PopupView::isPopupVisible).count());
		click(appContent, "Não");
		assertEquals(1, runs[0]);
		button.click();
		confirm();
		assertEquals(2, runs[0]);

		final int[] done = { 0 };
		// Checking the box opens a window, and that window's Sim answer calls concluir.
		CheckBoxDialog check = attach(new CheckBoxDialog() {
			@Override
			public void unCheked() {
				setValue(false);
			}

			@Override
			public void concluir() {
				done[0]++;
			}
		});
		check.setValue(true);
		click(ui.getWindows().iterator().next(), "Sim");
		assertEquals(1, done[0]);
	}

	@Test
	public void passwordsRunTheirActionOnTheRightPasswordOnly() {
		final int[] runs = { 0 };
		PopupPassword pop = attach(new PopupPassword("1234") {
			@Override
			public void executar() {
				runs[0]++;
			}
		});
		pop.setPopupVisible(true);
		PasswordField field = findAll(PasswordField.class, pop).get(0);
		// Each setValue submits the password. A wrong one only shows the Senha incorreta
		// notification, and the right one runs executar.
		field.setValue("9999");
		assertEquals(0, runs[0]);
		assertTrue(notifications().contains("Senha incorreta"));
		field.setValue("1234");
		assertEquals(1, runs[0]);

		WindowPassword win = new WindowPassword("palavra") {
			@Override
			public void run() {
				runs[0]++;
			}
		};
		ui.addWindow(win);
		com.vaadin.ui.AbstractTextField text = findAll(com.vaadin.ui.AbstractTextField.class, win).get(0);
		// For WindowPassword the text change event alone is enough, with no value sent. Only the
		// matching text runs run.
		textChange(text, "outra");
		assertEquals(1, runs[0]);
		textChange(text, "palavra");
		assertEquals(2, runs[0]);
	}

	@Test
	public void popupListHandsTheCheckedItemsOn() {
		final String[][] chosen = new String[1][];
		PopupList list = attach(new PopupList(new String[] { "b", "A", "c" }, PopupList.ModeList.CHECK) {
			@Override
			public void executar(String[] item) {
				chosen[0] = item;
			}
		});
		list.setPopupVisible(true);
		// The button caption counts the checked items, so unchecking c gives Prosseguir 2. The
		// checked items come back as A then b, not in the order given.
		findAll(CheckBox.class, list).stream().filter(c -> "c".equals(c.getCaption())).findFirst().get().setValue(false);
		click(list, "Prosseguir 2");
		assertArrayEquals(new String[] { "A", "b" }, chosen[0]);
	}

	@Test
	public void shortcutWindowListsFocusesAndClosesTheWindows() {
		ShortcutWindow shortcuts = attach(new ShortcutWindow());
		com.vaadin.ui.Window a = new com.vaadin.ui.Window("A"), b = new com.vaadin.ui.Window("B");
		ui.addWindow(a);
		ui.addWindow(b);
		// Each window gets a menu item by its caption. Selecting the first item shows the hidden
		// window A and checks that item.
		shortcuts.addItem("A");
		shortcuts.addItem("B");
		MenuBar menu = findAll(MenuBar.class, shortcuts.getContent()).get(0);
		assertEquals(2, menu.getSize());
		a.setVisible(false);
		MenuBar.MenuItem item = menu.getItems().get(0);
		item.getCommand().menuSelected(item);
		assertTrue(a.isVisible());
		assertTrue(item.isChecked());

		click(shortcuts.getContent(), "Fechar Todos");
		assertTrue(ui.getWindows().isEmpty());
		assertEquals(0, menu.getSize());
	}

	@Test
	public void mapsOpensItsFrameOnTheCoordinatesOrSaysThereAreNone() {
		Maps none = attach(new Maps());
		// With no coordinates set, the click only shows a notification about missing coordinates.
		none.setUrlMap("/mapa/");
		none.click();
		assertTrue(notifications().contains("Coordenadas(lat,lon) não existem"));

		Maps map = attach(new Maps("-23.5", "-46.6"));
		// A URL without a trailing slash gets one, and the fragment carries lang=pt and the
		// default zoom 15.
		map.setUrlMap("/mapa");
		map.click();
		BrowserFrame frame = findAll(BrowserFrame.class, appContent).get(0);
		assertEquals("/mapa/#lang=pt&lat=-23.5&lon=-46.6&z=15",
				((com.vaadin.server.ExternalResource) frame.getSource()).getURL());

		// After closePopup the same frame is reused, so its source shows the new coordinates and
		// zoom 12.
		map.closePopup();
		map.setLatiLong("-22.9", "-43.2");
		map.setZoomMap(12);
		map.click();
		assertEquals("/mapa/#lang=pt&lat=-22.9&lon=-43.2&z=12",
				((com.vaadin.server.ExternalResource) frame.getSource()).getURL());
	}

	@Test
	public void messagesAndPopupsGoIntoAppContent() {
		ShowMensagens.addMsg("um");
		ShowMensagens.addMsg("dois");
		PopupView msgs = shownPopup();
		assertTrue(msgs.isPopupVisible());
		// Two messages give two labels in one visible popup inside this UI's AppContent.
		assertEquals(2, findAll(Label.class, msgs.getContent().getPopupComponent()).size());
		// another tab of the same session keeps its own messages
		com.vaadin.ui.UI other = new com.vaadin.ui.UI() {
			@Override
			protected void init(com.vaadin.server.VaadinRequest request) {
			}
		};
		other.setSession(ui.getSession());
		com.vaadin.server.VaadinRequest request = org.mockito.Mockito.mock(com.vaadin.server.VaadinRequest.class);
		org.mockito.Mockito.when(request.getParameter("v-cw")).thenReturn("1280");
		other.doInit(request, 7, "outra");
		other.setContent(new com.vaadin.ui.Panel(new br.com.talrolor.tela.AppContent()));
		com.vaadin.ui.UI.setCurrent(other);
		ShowMensagens.addMsg("três");
		com.vaadin.ui.UI.setCurrent(ui);
		assertEquals(2, findAll(Label.class, msgs.getContent().getPopupComponent()).size());

		// The text is escaped as a JavaScript string: each quote gains a backslash and the
		// backslash doubles. The pending call is therefore alert("Salvo em \"C:\\dados\"");.
		ShowMensagens.showAlertJavaScript("Salvo em \"C:\\dados\"");
		com.vaadin.server.ClientMethodInvocation alert = ui.getPage().getJavaScript().retrievePendingRpcCalls().get(0);
		assertEquals("alert(\"Salvo em \\\"C:\\\\dados\\\"\");", alert.getParameters()[0]);

		ButtonPopUp button = attach(new ButtonPopUp("Abrir"));
		button.addComponent(new Label("painel"));
		button.click();
		PopupView pop = button.getPop();
		assertTrue(pop.isPopupVisible());
		// The popup sits in AppContent at a CSS position that includes top. Its own shortcut
		// actions, fired directly, close it.
		assertTrue(appContent.getPosition(pop).getCSSString().contains("top"));
		for (ShortcutListener l : shortcutListeners(pop)) {
			l.handleAction(pop, pop);
		}
		assertFalse(pop.isPopupVisible());

		com.vaadin.ui.VerticalLayout help = new com.vaadin.ui.VerticalLayout();
		ImagePopUp image = attach(new ImagePopUp("Ajuda do campo", help));
		// Clicking the image shows its popup and puts the caption into the help layout as a label.
		for (Object l : image.getListeners(MouseEvents.ClickEvent.class)) {
			((MouseEvents.ClickListener) l).click(new MouseEvents.ClickEvent(image, new MouseEventDetails()));
		}
		assertTrue(image.getPop().isPopupVisible());
		assertEquals("Ajuda do campo", findAll(Label.class, help).get(0).getValue());
	}

	@SuppressWarnings("unchecked")
	private static List<ShortcutListener> shortcutListeners(PopupView pop) {
		try {
			java.lang.reflect.Field f = com.vaadin.ui.AbstractComponent.class.getDeclaredField("actionManager");
			f.setAccessible(true);
			Object manager = f.get(pop);
			java.lang.reflect.Field s = com.vaadin.event.ActionManager.class.getDeclaredField("ownActions");
			s.setAccessible(true);
			return new java.util.ArrayList<>((java.util.Collection<ShortcutListener>) s.get(manager));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A named Window subclass. The anonymous subclass of it below checks that a lookup by class
	 * also matches subclasses.
	 */
	static class Aviso extends com.vaadin.ui.Window {
	}

	/**
	 * The timeout turns a lookup that never returns into a failure instead of a hang.
	 */
	@Test(timeout = 10000)
	public void windowsAreFoundByTheirClassOrTheClassTheyExtend() {
		Aviso aviso = new Aviso();
		ui.addWindow(aviso);
		assertTrue(UteisVaadin.findWindow(Aviso.class) == aviso);
		assertTrue(UteisVaadin.findWindowLast(Aviso.class) == aviso);
		ui.removeWindow(aviso);
		Aviso anonimo = new Aviso() {
		};
		ui.addWindow(anonimo);
		assertTrue(UteisVaadin.findWindow(Aviso.class) == anonimo);
		assertTrue(UteisVaadin.findWindowLast(Aviso.class) == anonimo);
	}

	@Test
	public void windowResizeMaximizesRestoresAndMinimizes() {
		WindowResize win = new WindowResize("Janela");
		win.setWidth("300px");
		win.setMargin(true, false, true, false);
		win.setMaximizable(true);
		win.setModal(true);
		ui.addWindow(win);
		// The minimize button starts hidden. The resize button toggles between 100% width and the
		// 300 px set before.
		assertFalse(win.getBtnMin().isVisible());
		win.getBtnResize().click();
		assertEquals("100.0%", win.getWidth() + "%");
		win.getBtnResize().click();
		assertEquals(300, win.getWidth(), 0);
		// Clicking minimize hides the window itself.
		win.getBtnMin().click();
		assertFalse(win.isVisible());
	}

	@Test
	public void accordionOpensAndClosesItsTabs() {
		com.vaadin.ui.VerticalLayout holder = attach(new com.vaadin.ui.VerticalLayout());
		Accordion accordion = new Accordion();
		holder.addComponent(accordion);
		com.vaadin.ui.VerticalLayout one = new com.vaadin.ui.VerticalLayout(new Label("1"));
		com.vaadin.ui.VerticalLayout two = new com.vaadin.ui.VerticalLayout(new Label("2"));
		accordion.addTab("Um", one);
		accordion.addTab("Dois", two);
		// After visibleBar(true), only the holder of the first tab is visible.
		accordion.visibleBar(true);
		assertTrue(one.getParent().isVisible());
		assertFalse(two.getParent().isVisible());
		click(holder, "Dois");
		assertTrue(two.getParent().isVisible());
		// A header toggles its own tab, so clicking Um, which was already open, closes it.
		click(holder, "Um");
		assertFalse(one.getParent().isVisible());
		Label text = new Label("só texto");
		// setTab replaces the first tab's content, and that content opens on the next click of its
		// header.
		accordion.setTab(0, text);
		click(holder, "Um");
		assertTrue(text.getParent().isVisible());
	}

	@Test
	public void linksServeTheirBytes() throws Exception {
		final int[] clicks = { 0 };
		LinkClick link = attach(new LinkClick("Baixar", new com.vaadin.server.StreamResource(
				() -> new java.io.ByteArrayInputStream("conteudo".getBytes()), "a.txt")));
		link.addClickListener(new LinkClick.ClickListener() {
			@Override
			public void onClick() {
				clicks[0]++;
			}
		});
		// Fetching the stream is what counts as a click, so one read gives one onClick.
		assertEquals("conteudo", read(link.getResource()));
		assertEquals(1, clicks[0]);

		// Each helper leaves one hidden Link in AppContent that serves its bytes. downloadFile
		// joins its lines with a carriage return, so linha1 and linha2 become linha1\rlinha2.
		UteisVaadin.openXML("<a/>");
		assertEquals("<a/>", read(hiddenLink().getResource()));
		UteisVaadin.openFile("arquivo".getBytes(), ".txt");
		assertEquals("arquivo", read(hiddenLink().getResource()));
		UteisVaadin.downloadFile("linha1", "linha2");
		assertEquals("linha1\rlinha2", read(hiddenLink().getResource()));

		// addLink instead opens a window whose download button serves the bytes through its
		// AdvancedFileDownloader extension.
		UteisVaadin.addLink("nota.txt", "nota".getBytes());
		ButtonDowload download = findAll(ButtonDowload.class, ui.getWindows().iterator().next()).get(0);
		assertEquals("nota", read(((AdvancedFileDownloader) download.getExtensions().iterator().next()).getResource()));
	}

	/**
	 * Asserts exactly one hidden Link below AppContent, so each helper call must replace the
	 * previous link instead of adding another.
	 */
	private Link hiddenLink() {
		Link[] hidden = findAll(Link.class, appContent).stream().filter(l -> !l.isVisible()).toArray(Link[]::new);
		assertEquals(1, hidden.length);
		return hidden[0];
	}
}
