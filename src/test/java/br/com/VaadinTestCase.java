package br.com;

import br.com.talrolor.tela.AppContent;

import com.vaadin.event.FieldEvents;
import com.vaadin.server.DefaultDeploymentConfiguration;
import com.vaadin.server.Page;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinService;
import com.vaadin.server.VaadinSession;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.AbstractTextField;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.Panel;
import com.vaadin.ui.UI;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.locks.Lock;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.locks.ReentrantLock;

import static org.junit.Assert.assertTrue;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.After;
import org.junit.Before;
import org.mockito.Mockito;

/**
 * A locked session over a mocked service, with a UI whose content is Panel(AppContent), as the
 * start builds it, and a 1280x800 browser at http://127.0.0.1:8080/.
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
		session.setConfiguration(service.getDeploymentConfiguration());
		ui = new UI() {
			@Override
			protected void init(VaadinRequest request) {
			}
		};
		ui.setSession(session);
		UI.setCurrent(ui);
		VaadinRequest request = Mockito.mock(VaadinRequest.class);
		Mockito.when(request.getParameter("v-loc")).thenReturn("http://127.0.0.1:8080/");
		Mockito.when(request.getParameter("v-cw")).thenReturn("1280");
		Mockito.when(request.getParameter("v-ch")).thenReturn("800");
		ui.getPage().init(request);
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

	/** The browser sends the field's text and, with leave, its blur. */
	public static void type(AbstractTextField field, String text, boolean leave) {
		Map<String, Object> variables = new HashMap<>();
		variables.put("text", text);
		if (leave) {
			variables.put(FieldEvents.BlurEvent.EVENT_ID, "");
		}
		field.changeVariables(field, variables);
	}

	/** The browser's text change event (typing, before the value is sent). */
	public static void textChange(AbstractTextField field, String text) {
		Map<String, Object> variables = new HashMap<>();
		variables.put("curText", text);
		variables.put("c", text.length());
		field.changeVariables(field, variables);
	}

	/** The browser's focus event. */
	public static void focus(AbstractTextField field) {
		field.changeVariables(field, Collections.<String, Object> singletonMap(FieldEvents.FocusEvent.EVENT_ID, ""));
	}

	/** The field's error as the browser shows it, in plain text; null without one. */
	public static String errorText(AbstractComponent field) {
		if (field.getErrorMessage() == null) {
			return null;
		}
		Matcher m = Pattern.compile("&#(\\d+);").matcher(field.getErrorMessage().getFormattedHtmlMessage());
		StringBuffer text = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(text, String.valueOf((char) Integer.parseInt(m.group(1))));
		}
		m.appendTail(text);
		return text.toString().replaceAll("<[^>]+>", "");
	}

	/** Captions of the notifications shown so far on the UI's page. */
	@SuppressWarnings("unchecked")
	protected List<String> notifications() {
		List<String> captions = new ArrayList<>();
		try {
			java.lang.reflect.Field f = Page.class.getDeclaredField("notifications");
			f.setAccessible(true);
			List<Notification> list = (List<Notification>) f.get(ui.getPage());
			for (Notification n : list == null ? new ArrayList<Notification>() : list) {
				captions.add(n.getCaption());
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return captions;
	}

	/** Waits up to ten seconds for the condition, with the session unlocked meanwhile. */
	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		ui.getSession().unlock();
		try {
			for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
				Thread.sleep(50);
			}
		} finally {
			ui.getSession().lock();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Clicks the first enabled button below root with that caption. */
	public static void click(Component root, String caption) {
		for (com.vaadin.ui.Button b : findAll(com.vaadin.ui.Button.class, root)) {
			if (caption.equals(b.getCaption()) && b.isEnabled()) {
				b.click();
				return;
			}
		}
		throw new AssertionError("no button " + caption);
	}

	/** Answers "Sim" on the confirm popup that AppContent shows. */
	protected void confirm() {
		click(appContent, "Sim");
	}

	/** A PDF of that many blank pages. */
	public static byte[] pdf(int pages) throws Exception {
		try (PDDocument doc = new PDDocument()) {
			for (int i = 0; i < pages; i++) {
				doc.addPage(new PDPage());
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			return out.toByteArray();
		}
	}

	/** A black JPEG of that size. */
	public static byte[] image(int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/** All the bytes of the stream, which is then closed. */
	public static byte[] read(java.io.InputStream in) throws java.io.IOException {
		try (java.io.InputStream stream = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = stream.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}

	/** Adds the component to AppContent, as a view inside the application would be. */
	protected <T extends Component> T attach(T c) {
		appContent.addComponent(c, "top:0;left:0");
		return c;
	}
}
