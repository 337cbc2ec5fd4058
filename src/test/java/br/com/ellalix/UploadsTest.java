package br.com.ellalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.VaadinTestCase;

import com.vaadin.event.dd.DragAndDropEvent;
import com.vaadin.server.StreamVariable;
import com.vaadin.ui.Component;
import com.vaadin.ui.DragAndDropWrapper;
import com.vaadin.ui.Html5File;
import com.vaadin.ui.Upload;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockito.ArgumentCaptor;
import org.mockito.Mockito;


public class UploadsTest extends VaadinTestCase {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The browser sends one file through the upload button, as Vaadin's upload handler does. */
	static void upload(UploadFile up, String name, byte[] data) throws Exception {
		Method m = Upload.class.getDeclaredMethod("getStreamVariable");
		m.setAccessible(true);
		stream((StreamVariable) m.invoke(up.getUpload()), name, data);
	}

	private static void stream(StreamVariable variable, String name, byte[] data) throws Exception {
		StreamVariable.StreamingStartEvent start = Mockito.mock(StreamVariable.StreamingStartEvent.class);
		Mockito.when(start.getFileName()).thenReturn(name);
		Mockito.when(start.getContentLength()).thenReturn((long) data.length);
		variable.streamingStarted(start);
		OutputStream out = variable.getOutputStream();
		StreamVariable.StreamingErrorEvent failed = Mockito.mock(StreamVariable.StreamingErrorEvent.class);
		Mockito.when(failed.getException()).thenReturn(new java.io.IOException("interrompido"));
		if (out == null) {
			// as the server does: the upload fails with no output, then reports an internal error
			Mockito.when(failed.getException()).thenReturn(new com.vaadin.server.NoOutputStreamException());
			variable.streamingFailed(failed);
			throw new com.vaadin.server.UploadException(failed.getException());
		}
		StreamVariable.StreamingProgressEvent progress = Mockito.mock(StreamVariable.StreamingProgressEvent.class);
		Mockito.when(progress.getContentLength()).thenReturn((long) data.length);
		int sent = 0;
		do {
			// the server reads and reports 4 KB at a time
			int part = Math.min(data.length - sent, 4096);
			out.write(data, sent, part);
			sent += part;
			Mockito.when(progress.getBytesReceived()).thenReturn((long) sent);
			variable.onProgress(progress);
			if (variable.isInterrupted()) {
				variable.streamingFailed(failed);
				return;
			}
		} while (sent < data.length);
		out.close();
		StreamVariable.StreamingEndEvent end = Mockito.mock(StreamVariable.StreamingEndEvent.class);
		Mockito.when(end.getFileName()).thenReturn(name);
		Mockito.when(end.getContentLength()).thenReturn((long) data.length);
		Mockito.when(end.getBytesReceived()).thenReturn((long) data.length);
		variable.streamingFinished(end);
	}

	/** The browser drops files on the drop area, then streams each one. */
	static void drop(Component root, String[] names, byte[]... data) throws Exception {
		DragAndDropWrapper wrapper = findAll(DragAndDropWrapper.class, root).get(0);
		Html5File[] files = new Html5File[names.length];
		for (int i = 0; i < names.length; i++) {
			files[i] = Mockito.mock(Html5File.class);
			Mockito.when(files[i].getFileName()).thenReturn(names[i]);
			Mockito.when(files[i].getFileSize()).thenReturn((long) data[i].length);
		}
		DragAndDropWrapper.WrapperTransferable transferable = Mockito.mock(DragAndDropWrapper.WrapperTransferable.class);
		Mockito.when(transferable.getFiles()).thenReturn(files);
		wrapper.getDropHandler().drop(new DragAndDropEvent(transferable, null));
		for (int i = 0; i < names.length; i++) {
			ArgumentCaptor<StreamVariable> variable = ArgumentCaptor.forClass(StreamVariable.class);
			Mockito.verify(files[i], Mockito.atMost(1)).setStreamVariable(variable.capture());
			if (!variable.getAllValues().isEmpty()) {
				stream(variable.getValue(), names[i], data[i]);
			}
		}
	}

	/** The text that the browser shows for the list of loaded files. */
	private static String shown(UploadFile up) {
		return org.jsoup.Jsoup.parse(findAll(com.vaadin.ui.Label.class, up).get(0).getValue()).body().text();
	}

	private static class Recorder extends UploadFile {
		final List<File> files = new ArrayList<>();
		final List<byte[]> bytes = new ArrayList<>();
		int failed;

		Recorder(String caption) {
			super(caption);
		}

		@Override
		public void uploadStart() {
		}

		@Override
		public void uploadFinished(File[] ofiles, byte[]... obytes) {
			if (ofiles != null) {
				files.addAll(Arrays.asList(ofiles));
			}
			if (obytes != null) {
				bytes.addAll(Arrays.asList(obytes));
			}
		}

		@Override
		public void uploadFailed(File... ofile) {
			failed++;
		}
	}

	@Test
	public void uploadFileSavesIntoItsFolderOrMemoryAndRefusesWrongFiles() throws Exception {
		Recorder up = attach(new Recorder("Enviar"));
		up.setPathOut(folder.getRoot());
		up.setFileFiltro("txt");
		upload(up, "nota.txt", "conteudo".getBytes());
		assertEquals("conteudo", new String(Files.readAllBytes(new File(folder.getRoot(), "nota.txt").toPath())));
		assertEquals(new File(folder.getRoot(), "nota.txt"), up.files.get(0));
		assertTrue(ui.getWindows().isEmpty());
		assertEquals(-1, ui.getPollInterval());
		java.lang.reflect.Field wait = UploadFile.class.getDeclaredField("windowProgress");
		wait.setAccessible(true);
		assertEquals("100 %", findAll(com.vaadin.ui.Label.class, (WindowProgress) wait.get(up)).get(0).getValue());

		Recorder memory = attach(new Recorder("Enviar"));
		upload(memory, "nota.txt", "em memoria".getBytes());
		assertEquals("em memoria", new String(memory.bytes.get(0)));

		up.setFileFiltro("pdf");
		upload(up, "virus.exe", "x".getBytes());
		assertTrue(notifications().contains(UploadFile.msgErrType));
		assertTrue(notifications().contains(UploadFile.msgFailLoad));
		assertFalse(notifications().contains(UploadFile.msgSucess + " virus.exe"));
		assertEquals(Arrays.asList("nota.txt"), Arrays.asList(folder.getRoot().list()));
		memory.setFileFiltro("pdf");
		upload(memory, "notas.txt", "x".getBytes());
		assertEquals(1, memory.bytes.size());

		up.setFileFiltro("txt");
		up.setFileSize(1);
		upload(up, "grande.txt", new byte[4096]);
		assertTrue(notifications().stream().anyMatch(n -> n.startsWith("Arquivo muito grande")));
		assertFalse(new File(folder.getRoot(), "grande.txt").exists());
	}

	@Test
	public void dropHandsOnEveryFileAndClosesTheWaitOnRejection() throws Exception {
		Recorder up = new Recorder("Enviar");
		up.setFilesLimit(2);
		attach(up).setPathOut(folder.getRoot());
		drop(up, new String[] { "a.txt", "b.txt" }, "A".getBytes(), "B".getBytes());
		assertEquals(2, up.files.size());
		assertEquals(new java.util.HashSet<>(Arrays.asList("a.txt", "b.txt")), new java.util.HashSet<>(Arrays.asList(folder.getRoot().list())));
		upload(up, "c.txt", "C".getBytes());
		assertEquals("B", new String(Files.readAllBytes(new File(folder.getRoot(), "b.txt").toPath())));
		assertEquals(new File(folder.getRoot(), "c.txt"), up.getValueFile());
		drop(up, new String[] { "<b>d.txt", "e.txt" }, "D".getBytes(), "E".getBytes());
		assertEquals("<b>d.txt e.txt", shown(up));
		upload(up, "<i>f.txt", "F".getBytes());
		assertEquals("<i>f.txt", shown(up));

		final List<byte[]> dropped = new ArrayList<>();
		UploadDrop area = new UploadDrop() {
			@Override
			public void uploadStart() {
			}

			@Override
			public void uploadFinished(byte[][] value, File... values) {
				dropped.addAll(Arrays.asList(value));
			}

			@Override
			public void uploadFailed(File... values) {
			}
		};
		area.setCaption(" de fotos");
		attach(area);
		assertTrue(findAll(com.vaadin.ui.Label.class, area).stream().anyMatch(l -> "Arraste o Arquivo de fotos".equals(l.getValue())));
		drop(area, new String[] { "a.txt", "b.txt", "c.txt" }, "A".getBytes(), "B".getBytes(), "C".getBytes());
		drop(area, new String[] { "d.txt" }, "D".getBytes());
		assertEquals("D", new String(dropped.get(3)));
		assertEquals(1f, findAll(com.vaadin.ui.ProgressBar.class, area).get(0).getValue(), 0);
		assertEquals(Arrays.asList("Arraste o Arquivo de fotos", "d.txt"),
				findAll(com.vaadin.ui.Label.class, area).stream().map(com.vaadin.ui.Label::getValue).collect(java.util.stream.Collectors.toList()));

		Recorder small = new Recorder("Enviar");
		small.setFileSize(1);
		attach(small);
		drop(small, new String[] { "grande.txt" }, new byte[4096]);
		assertEquals(1, small.failed);
		assertTrue(ui.getWindows().isEmpty());

		Recorder mixed = new Recorder("Enviar");
		mixed.setFilesLimit(2);
		mixed.setFileSize(1);
		attach(mixed);
		drop(mixed, new String[] { "ok.txt", "grande.txt" }, "OK".getBytes(), new byte[4096]);
		assertEquals(1, mixed.bytes.size());
		assertEquals("OK", new String(mixed.bytes.get(0)));
	}
}
