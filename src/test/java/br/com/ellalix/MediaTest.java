package br.com.ellalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.VaadinTestCase;
import br.com.meldano.UteisImage;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sms.GatewaySMS;

public class MediaTest extends VaadinTestCase {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Properties properties = new Properties();

	private UploadMedia media(File dir) {
		properties.setProperty("imgResolution", "800_600");
		UploadMedia media = new UploadMedia("Foto");
		media.setProperties(properties);
		media.setShared(true);
		media.setView(true);
		media.setPathOut(dir);
		return attach(media);
	}

	private static float[] size(File f) {
		return UteisImage.getImageSize(f);
	}

	private TextField prompt(String text) {
		return findAll(TextField.class, appContent).stream().filter(t -> text.equals(t.getInputPrompt())).findFirst().get();
	}

	private void openPop(UploadMedia media, String icon) {
		findAll(ButtonPopUp.class, media).stream().filter(b -> b.getIcon() != null && b.getIcon().toString().contains(icon))
				.findFirst().get().click();
	}

	@Test
	public void photoIsStoredAtItsResolutionWithAThumbnailRenamedAndDeleted() throws Exception {
		File dir = folder.newFolder("fotos");
		UploadMedia media = media(dir);
		openPop(media, "fullscreen");
		UploadsTest.upload(media, "foto.jpg", image(1600, 1200));
		File photo = new File(dir, "foto.jpg");
		assertEquals(photo, media.getValueFile());
		assertEquals(800, size(photo)[0], 0);
		assertEquals(600, size(photo)[1], 0);
		assertEquals(160, size(new File(dir, "mini/foto.jpg"))[0], 0);
		assertEquals(120, size(new File(dir, "mini/foto.jpg"))[1], 0);

		media.rename("praia");
		File renamed = new File(dir, "praia.jpg");
		assertTrue(renamed.exists() && !photo.exists());
		assertTrue(new File(dir, "mini/praia.jpg").exists());
		assertFalse(new File(dir, "mini/foto.jpg").exists());
		com.vaadin.ui.Image picture = findAll(com.vaadin.ui.Image.class, media).get(0);
		assertEquals(new File(dir, "mini/praia.jpg"), ((com.vaadin.server.FileResource) picture.getSource()).getSourceFile());
		assertTrue(picture.getDescription().startsWith("praia.jpg "));

		findAll(ButtonConfirm.class, media).get(0).click();
		confirm();
		assertFalse(renamed.exists());
		assertFalse(new File(dir, "mini/praia.jpg").exists());
	}

	@Test
	public void pdfBecomesAJpgOfItsFirstPage() throws Exception {
		File dir = folder.newFolder("fotos");
		UploadMedia media = media(dir);
		UploadsTest.upload(media, "foto.pdf", pdf(2));
		assertEquals(new File(dir, "foto.jpg"), media.getValueFile());
		assertTrue(size(media.getValueFile())[0] > 0);
		assertFalse(new File(dir, "foto.pdf").exists());

		UploadsTest.upload(media, "quebrado.pdf", "nao e pdf".getBytes());
		assertTrue(notifications().contains("Erro ao gerar imagem do pdf"));
		assertEquals(new File(dir, "foto.jpg"), media.getValueFile());
		assertTrue(media.getValueFile().exists());
	}

	@Test
	public void photoIsSentByEmailWithItsLink() throws Exception {
		GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		try {
			mail.setUser("ellalix@localhost", "ellalix", "segredo");
			properties.setProperty("smtpuser", "ellalix");
			properties.setProperty("smtpsenha", "segredo");
			properties.setProperty("smtphost", "127.0.0.1");
			properties.setProperty("smtpport", String.valueOf(mail.getSmtp().getPort()));
			properties.setProperty("msgEmail", "Sua foto");
			properties.setProperty("urlFotos", "http://127.0.0.1:8080/fotos");
			File dir = folder.newFolder("fotos");
			UploadMedia media = media(dir);
			UploadsTest.upload(media, "foto.jpg", image(40, 30));

			openPop(media, "email16x16");
			prompt("Nome").setValue("Ana");
			prompt("Email").setValue("ana@exemplo.com");
			click(appContent, "Enviar");
			assertTrue(notifications().contains("Enviado"));
			assertTrue(mail.waitForIncomingEmail(10000, 1));
			MimeMessage message = mail.getReceivedMessages()[0];
			assertEquals("Upload foto: foto.jpg", message.getSubject());
			assertTrue(com.icegreen.greenmail.util.GreenMailUtil.getBody(message).contains("http://127.0.0.1:8080/fotos/foto.jpg"));
		} finally {
			mail.stop();
		}
	}

	@Test
	public void photoLinkIsSentBySmsOrQueuedWhileTheGatewayIsOffline() throws Exception {
		File outbox = folder.newFile("outbox.txt");
		GatewaySMS gateway = new GatewaySMS(0, "usuario", "senha", outbox.toPath());
		gateway.start();
		try {
			properties.setProperty("urlSMS", "http://127.0.0.1:" + gateway.getPort() + "/sms");
			properties.setProperty("userSMS", "usuario");
			properties.setProperty("pwSMS", "senha");
			properties.setProperty("msgSMS", "Sua foto chegou.");
			File dir = folder.newFolder("fotos");
			UploadMedia media = media(dir);
			media.setUrlShared("http://127.0.0.1:8080/fotos");
			UploadsTest.upload(media, "foto.jpg", image(40, 30));

			openPop(media, "smartphone16x16");
			prompt("Número +55DDD").setValue("+5511999998888");
			click(appContent, "Enviar");
			assertTrue(notifications().contains("SMS Enviado"));
			properties.remove("msgSMS");
			openPop(media, "smartphone16x16");
			click(appContent, "Enviar");
			String sent = new String(Files.readAllBytes(outbox.toPath()));
			assertEquals("+5511999998888\tSua foto chegou. Foto: http://127.0.0.1:8080/fotos/foto.jpg" + System.lineSeparator()
					+ "+5511999998888\tFoto: http://127.0.0.1:8080/fotos/foto.jpg" + System.lineSeparator(), sent);

			properties.setProperty("pwSMS", "errada");
			openPop(media, "smartphone16x16");
			click(appContent, "Enviar");
			assertTrue(notifications().contains("Erro no envio SMS"));

			properties.setProperty("urlSMS", "http://gateway.invalid/sms");
			openPop(media, "smartphone16x16");
			click(appContent, "Enviar");
			assertTrue(notifications().contains("SMS sem conexão"));
		} finally {
			gateway.stop();
		}
	}

	@Test
	public void albumShowsTheFolderMakesTheCatalogAndDeletesAll() throws Exception {
		File dir = folder.newFolder("album");
		Files.write(new File(dir, "a.jpg").toPath(), image(40, 30));
		Files.write(new File(dir, "B.JPG").toPath(), image(30, 40));
		Files.write(new File(dir, "c.mp4").toPath(), new byte[] { 1 });
		UploadAlbum album = new UploadAlbum("Album");
		album.setProperties(properties);
		album.setPathOut(dir);
		attach(album);
		findAll(ButtonRefresh.class, album).get(0).click();
		assertEquals(3 + 1, findAll(UploadMedia.class, album).size());

		click(album, "PDF Catálogo");
		com.vaadin.ui.Link link = findAll(com.vaadin.ui.Link.class, appContent).get(0);
		java.io.InputStream pdf = ((com.vaadin.server.StreamResource) link.getResource()).getStreamSource().getStream();
		try (org.apache.pdfbox.pdmodel.PDDocument doc = org.apache.pdfbox.pdmodel.PDDocument.load(pdf)) {
			assertEquals(2, doc.getNumberOfPages());
		}

		click(album, "Exluir Tudo");
		confirm();
		assertEquals(1, findAll(UploadMedia.class, album).size());
		assertEquals(0, dir.exists() ? dir.listFiles(File::isFile).length : 0);

		UploadsTest.drop(album, new String[] { "d.jpg" }, image(40, 30));
		assertTrue(new File(dir, "d.jpg").exists());
		assertEquals(2, findAll(UploadMedia.class, album).size());
	}
}
