package br.com.ellalix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.VaadinTestCase;
import br.com.meldano.UteisMetodos;

import com.vaadin.event.Action;
import com.vaadin.server.StreamResource;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinResponse;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Link;
import com.vaadin.ui.NativeSelect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockito.Mockito;

public class FilesTest extends VaadinTestCase {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File file(String name, String text) throws Exception {
		File f = new File(folder.getRoot(), name);
		Files.write(f.toPath(), text.getBytes());
		return f;
	}

	private Table<?> table() {
		return findAll(Table.class, appContent).get(0);
	}

	@SuppressWarnings("unchecked")
	private void action(Table<?> table, String caption, File... selection) throws Exception {
		table.setValue(new java.util.HashSet<>(Arrays.asList(selection)));
		java.lang.reflect.Field f = com.vaadin.ui.Table.class.getDeclaredField("actionHandlers");
		f.setAccessible(true);
		for (Action.Handler handler : (LinkedList<Action.Handler>) f.get(table)) {
			for (Action action : handler.getActions(selection[0], table)) {
				if (action.getCaption().equals(caption)) {
					handler.handleAction(action, table, selection[0]);
					return;
				}
			}
		}
		throw new AssertionError("no action " + caption);
	}

	@Test
	public void explorerListsFiltersSearchesAndSelects() throws Exception {
		File pdf = file("x.pdf", "pdf");
		File txt = file("relatorio.txt", "txt");
		File sub = folder.newFolder("sub");
		file("foto.PNG", "png");
		ExplorerFile explorer = attach(new ExplorerFile("Arquivo", folder.getRoot().getPath()));
		explorer.setFiltroFile("pdf", "txt");
		explorer.showExplorer();
		Table<?> table = table();
		assertEquals(3, table.size());
		ComboBox nome = findAll(ComboBox.class, appContent).stream().filter(c -> "Nome".equals(c.getCaption())).findFirst().get();
		assertEquals(new java.util.HashSet<>(Arrays.asList("x.pdf", "relatorio.txt")), new java.util.HashSet<>(nome.getItemIds()));

		UploadsTest.drop(appContent, new String[] { "novo.txt" }, "N".getBytes());
		assertTrue(new File(folder.getRoot(), "novo.txt").exists());
		assertTrue(table.isAttached());
		assertEquals(4, table.size());

		findAll(NativeSelect.class, appContent).get(0).setValue("PDF");
		assertEquals(new java.util.HashSet<>(Arrays.asList(sub, pdf)), new java.util.HashSet<>(table.getItemIds()));

		findAll(NativeSelect.class, appContent).get(0).setValue("PDF|TXT");
		textChange(findAll(TextFieldSearch.class, appContent).get(0), "rel");
		assertEquals(Arrays.asList(txt), new java.util.ArrayList<>(table.getItemIds()));

		table.setValue(new java.util.HashSet<>(Arrays.asList(txt)));
		click(appContent, "Selecionar");
		assertEquals(txt.getPath(), explorer.getValue());
	}

	@Test
	public void explorerCreatesRenamesCopiesDeletesAndExtracts() throws Exception {
		File a = file("a.txt", "A");
		File zip = new File(folder.getRoot(), "pacote.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("dentro/b.txt"));
			out.write("B".getBytes());
		}
		ExplorerFile explorer = attach(new ExplorerFile("Arquivo", folder.getRoot().getPath()));
		explorer.showExplorer();

		click(appContent, "Novo Diretório");
		type(findAll(TextField.class, appContent).stream().filter(t -> "Nome do Diretório".equals(t.getInputPrompt()))
				.findFirst().get(), "nova", false);
		findAll(Button.class, appContent).stream().filter(b -> b.getCaption() == null && b.getIcon() != null
				&& b.getIcon().toString().contains("add16x16")).reduce((x, y) -> y).get().click();
		File nova = new File(folder.getRoot(), "nova");
		assertTrue(nova.isDirectory());

		action(table(), "Renomear", a);
		TextField name = findAll(TextField.class, appContent).stream().filter(t -> "Novo nome".equals(t.getInputPrompt()))
				.findFirst().get();
		type(name, "b.txt", false);
		click(appContent, "Ok");
		File b = new File(folder.getRoot(), "b.txt");
		assertTrue(b.exists() && !a.exists());

		action(table(), "Copiar", b);
		action(table(), "Colar", nova);
		assertEquals("A", new String(Files.readAllBytes(new File(nova, "b.txt").toPath())));

		action(table(), "Deletar", b);
		assertTrue(b.exists());
		confirm();
		assertFalse(b.exists());

		File tar = file("velho.tar", "T");
		action(table(), "Extrair", zip);
		confirm();
		assertEquals("B", new String(Files.readAllBytes(new File(folder.getRoot(), "pacote/dentro/b.txt").toPath())));
		action(table(), "Extrair", tar);
		confirm();
		assertTrue(notifications().contains("Erro ao Extrair"));
	}

	@Test
	public void popupSelectHandsTheChosenFileOn() throws Exception {
		File a = file("a.txt", "A");
		final File[] chosen = new File[1];
		PopupSelect select = attach(new PopupSelect(folder.getRoot().getPath()) {
			@Override
			public void executar(File file) {
				chosen[0] = file;
			}
		});
		select.setPopupVisible(true);
		select.getSelect().setValue(a.getPath());
		click(select.getContent().getPopupComponent(), "Prosseguir");
		assertEquals(a, chosen[0]);
	}

	@Test
	public void configEditAddsSavesFiltersAndDeletesKeys() throws Exception {
		File config = file("config.properties", "alfa=1\n");
		ConfigEdit edit = attach(new ConfigEdit(UteisMetodos.getProperties(config)));

		com.vaadin.ui.TextField newKey = findAll(com.vaadin.ui.TextField.class, edit).stream().filter(t -> "New var".equals(t.getCaption())).findFirst().get();
		com.vaadin.ui.TextField newValue = findAll(com.vaadin.ui.TextField.class, edit).stream().filter(t -> "New value".equals(t.getCaption())).findFirst().get();
		newKey.setValue("beta");
		newValue.setValue("2");
		click(edit, "salvar");
		assertEquals("2", load(config).getProperty("beta"));
		assertEquals("", newKey.getValue());

		com.vaadin.ui.TextField alfaValue = rowValue(edit, "alfa");
		alfaValue.setValue("10");
		com.vaadin.ui.HorizontalLayout row = (com.vaadin.ui.HorizontalLayout) alfaValue.getParent();
		click(row, "salvar");
		assertEquals("10", load(config).getProperty("alfa"));
		assertEquals("alfa", ((com.vaadin.ui.TextField) row.getComponent(0)).getValue());

		ComboBox filter = findAll(ComboBox.class, edit).get(0);
		assertTrue(filter.getItemIds().containsAll(Arrays.asList("alfa", "beta")));

		click(row, "Excluir");
		confirmWindow();
		assertFalse(load(config).containsKey("alfa"));
		assertTrue(load(config).containsKey("beta"));
	}

	private void confirmWindow() {
		click(ui.getWindows().iterator().next(), "Sim");
	}

	private static com.vaadin.ui.TextField rowValue(ConfigEdit edit, String key) {
		for (com.vaadin.ui.TextField t : findAll(com.vaadin.ui.TextField.class, edit)) {
			if (!t.isEnabled() && key.equals(t.getValue())) {
				return (com.vaadin.ui.TextField) ((com.vaadin.ui.HorizontalLayout) t.getParent()).getComponent(1);
			}
		}
		throw new AssertionError(key);
	}

	private static Properties load(File f) throws Exception {
		Properties p = new Properties();
		try (InputStream in = Files.newInputStream(f.toPath())) {
			p.load(in);
		}
		return p;
	}

	@Test
	public void xmlListShowsItsEntriesAndStreamsAFileFromFtp() throws Exception {
		File ftpRoot = folder.newFolder("ftp");
		Files.write(new File(ftpRoot, "manual.txt").toPath(), "conteudo ftp".getBytes());
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("ellalix");
		user.setPassword("senha");
		user.setHomeDirectory(ftpRoot.getPath());
		user.setAuthorities(Arrays.asList(new WritePermission()));
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		try {
			int port = factory.getListener("default").getPort();
			String xml = "<lista>"
					+ "<data><titulo>Um</titulo><arquivo>" + file("um.txt", "1").getPath() + "</arquivo></data>"
					+ "<data><titulo>Dois</titulo><arquivo>http://127.0.0.1/dois.txt</arquivo></data>"
					+ "<data><titulo>Tres</titulo><arquivo>ftp://ellalix:senha@127.0.0.1:" + port + "/manual.txt</arquivo></data>"
					+ "</lista>";
			XmlList list = attach(new XmlList(new java.io.ByteArrayInputStream(xml.getBytes())));
			java.util.List<Link> links = findAll(Link.class, list);
			assertEquals(3, links.size());
			assertEquals(3, findAll(com.vaadin.ui.Label.class, list).size());
			StreamResource ftp = (StreamResource) links.get(2).getResource();
			assertEquals("conteudo ftp", new String(read(ftp.getStreamSource().getStream())));
		} finally {
			server.stop();
		}
	}

	@Test
	public void downloaderDownloadsItsFileAndRecoversFromFailures() throws Exception {
		File a = file("a.txt", "conteudo");
		AdvancedFileDownloader downloader = new AdvancedFileDownloader();
		downloader.setFilePath(a.getPath());
		downloader.extend(attach(new ButtonDowload("Baixar")));
		VaadinResponse response = Mockito.mock(VaadinResponse.class);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		Mockito.when(response.getOutputStream()).thenReturn(body);
		assertTrue(downloader.handleConnectorRequest(Mockito.mock(VaadinRequest.class), response, "dl"));
		assertArrayEquals("conteudo".getBytes(), body.toByteArray());
		assertEquals(a.getPath(), downloader.getFilePath());

		// the client leaves during the transfer, then a listener fails
		ButtonDowload button = attach(new ButtonDowload("Exportar"));
		button.setDownload("nota".getBytes(), ".txt");
		AdvancedFileDownloader buttonDownloader = (AdvancedFileDownloader) button.getExtensions().iterator().next();
		VaadinResponse aborted = Mockito.mock(VaadinResponse.class);
		Mockito.when(aborted.getOutputStream()).thenThrow(new java.io.IOException("cliente saiu"));
		try {
			buttonDownloader.handleConnectorRequest(Mockito.mock(VaadinRequest.class), aborted, "dl");
		} catch (java.io.IOException expected) {
		}
		assertTrue(button.isEnabled());
		java.util.concurrent.locks.ReentrantLock lock = (java.util.concurrent.locks.ReentrantLock) ui.getSession().getLockInstance();
		int held = lock.getHoldCount();
		button.addListener((AdvancedFileDownloader.DownloaderListener) resource -> {
			throw new IllegalStateException("ouvinte");
		});
		try {
			buttonDownloader.handleConnectorRequest(Mockito.mock(VaadinRequest.class), response, "dl");
		} catch (IllegalStateException expected) {
		}
		assertEquals(held, lock.getHoldCount());
	}

	@Test
	public void urlContextIsTheFirstPathSegment() {
		ui.getPage().updateLocation("http://127.0.0.1:8080/app/tela", false);
		assertEquals("http://127.0.0.1:8080/app", br.com.meldano.UteisVaadin.getURLContext());
	}
}
