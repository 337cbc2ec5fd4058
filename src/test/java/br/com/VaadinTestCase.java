package br.com;

import br.com.talrolor.tela.AppContent;

import com.vaadin.server.DefaultDeploymentConfiguration;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinService;
import com.vaadin.server.VaadinSession;
import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Panel;
import com.vaadin.ui.UI;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.After;
import org.junit.Before;
import org.mockito.Mockito;

/**
 * A locked session over a mocked service, with a UI whose content is Panel(AppContent), as the
 * start builds it, and a 1280x800 browser.
 */
public abstract class VaadinTestCase {

	protected UI ui;
	protected AppContent appContent;

	@Before
	public void setUpVaadin() {
		VaadinService service = Mockito.mock(VaadinService.class);
		Mockito.when(service.getDeploymentConfiguration())
				.thenReturn(new DefaultDeploymentConfiguration(getClass(), new Properties()));
		final ReentrantLock lock = new ReentrantLock();
		VaadinSession session = new VaadinSession(service) {
			@Override
			public Lock getLockInstance() {
				return lock;
			}
		};
		VaadinSession.setCurrent(session);
		session.lock();
		ui = new UI() {
			@Override
			protected void init(VaadinRequest request) {
			}
		};
		ui.setSession(session);
		UI.setCurrent(ui);
		ui.getPage().updateBrowserWindowSize(1280, 800, false);
		appContent = new AppContent();
		ui.setContent(new Panel(appContent));
	}

	@After
	public void tearDownVaadin() {
		ui.getSession().unlock();
		UI.setCurrent(null);
		VaadinSession.setCurrent(null);
	}

	/** Every component of the given class below root, root included, depth first. */
	@SuppressWarnings("unchecked")
	public static <T> List<T> findAll(Class<T> type, Component root) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add((T) root);
		}
		if (root instanceof HasComponents) {
			for (Component c : (HasComponents) root) {
				found.addAll(findAll(type, c));
			}
		}
		return found;
	}

	/** The captions of the buttons below root, in order. */
	public static List<String> captions(Component root) {
		List<String> captions = new ArrayList<>();
		for (com.vaadin.ui.Button b : findAll(com.vaadin.ui.Button.class, root)) {
			captions.add(b.getCaption());
		}
		return captions;
	}

	/** Adds the component to AppContent, as a view inside the application would be. */
	protected <T extends Component> T attach(T c) {
		appContent.addComponent(c, "top:0;left:0");
		return c;
	}
}
