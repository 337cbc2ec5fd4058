/*
 * Starts an AppUI by hand on the test's session with a mocked request, then checks the tree it
 * builds: a Panel holding the AppContent that AppContent.get() returns, whose application is a
 * ModuloExemplo parented to it, and whose menu shows the main captions once the accordion bar is
 * opened.
 */
package br.com.talrolor.tela;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import br.com.VaadinTestCase;
import br.com.ellalix.Accordion;

import com.vaadin.server.VaadinRequest;
import com.vaadin.ui.Panel;

import java.util.Arrays;

import org.junit.Test;
import org.mockito.Mockito;

public class AppUITest extends VaadinTestCase {

	@Test
	public void startPutsTheMainViewInsideAppContentInsideAPanel() {
		AppUI app = new AppUI();
		app.setSession(ui.getSession());
		VaadinRequest request = Mockito.mock(VaadinRequest.class);
		// Vaadin reads v-cw and v-ch during init as the client's width and height, so the mock
		// stands for a 1280x800 browser window.
		Mockito.when(request.getParameter("v-cw")).thenReturn("1280");
		Mockito.when(request.getParameter("v-ch")).thenReturn("800");
		app.doInit(request, 2, "");
		com.vaadin.ui.UI.setCurrent(app);

		Panel panel = (Panel) app.getContent();
		AppContent content = (AppContent) panel.getContent();
		assertSame(content, AppContent.get());
		assertTrue(content.getApplication() instanceof ModuloExemplo);
		assertSame(content, ((ModuloExemplo) content.getApplication()).getParent());
		// the menu opens from the left-bar button
		findAll(Accordion.class, content).get(0).visibleBar(true);
		assertTrue(captions(content).containsAll(Arrays.asList("Cadastros", "Relatórios", "Opções")));
	}
}
