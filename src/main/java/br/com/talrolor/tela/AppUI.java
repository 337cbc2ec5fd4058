/*
 * Starts the web application. The servlet, mapped to every path, loads the configuration into
 * static shared state once. Each new UI then shows a Panel wrapped around an AppContent, with the
 * example module as its first view.
 */
package br.com.talrolor.tela;

import br.com.meldano.AppInterface;
import br.com.meldano.AppVariables;
import br.com.meldano.UteisMetodos;

import com.vaadin.annotations.Theme;
import com.vaadin.annotations.VaadinServletConfiguration;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinServlet;
import com.vaadin.ui.Panel;
import com.vaadin.ui.UI;

import java.io.File;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;

/**
 * A partida: o conteudo da UI e um Panel com o AppContent, onde entra a tela principal.
 */
@Theme("ellalix")
@SuppressWarnings("serial")
public class AppUI extends UI {

	@WebServlet(value = "/*", asyncSupported = true)
	@VaadinServletConfiguration(ui = AppUI.class, productionMode = false)
	public static class Servlet extends VaadinServlet {

		@Override
		protected void servletInitialized() throws ServletException {
			super.servletInitialized();
			// The properties are read from WEB-INF/config.properties under the deployed folder's
			// real path. They land in static AppVariables fields that every session shares.
			AppVariables.pathWeb = getServletContext().getRealPath("/");
			AppVariables.properties = UteisMetodos.getProperties(new File(AppVariables.pathWeb, "WEB-INF/config.properties"));
		}
	}

	@Override
	protected void init(VaadinRequest request) {
		AppContent appContent = new AppContent();
		Panel panel = new Panel(appContent);
		panel.setSizeFull();
		setContent(panel);
		// Every UI instance builds its own AppContent, so each browser tab gets a fresh view of
		// the module.
		appContent.addComponent((AppInterface) new ModuloExemplo());
	}
}
