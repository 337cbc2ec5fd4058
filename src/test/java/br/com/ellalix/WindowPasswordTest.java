package br.com.ellalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.VaadinTestCase;
import br.com.meldano.AppVariables;

import com.vaadin.ui.AbstractTextField;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WindowPasswordTest extends VaadinTestCase {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void rsaPasswordIsDecryptedWithThePrivateKeyOfTheSettings() throws Exception {
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		File key = folder.newFile("chave.pem");
		Files.write(key.toPath(), ("-----BEGIN PRIVATE KEY-----\n"
				+ Base64.getMimeEncoder().encodeToString(keys.getPrivate().getEncoded()) + "\n-----END PRIVATE KEY-----\n")
						.getBytes(StandardCharsets.US_ASCII));
		AppVariables.properties.setProperty("rsaPrivateKey", key.getPath());
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keys.getPublic());
		String encrypted = Base64.getEncoder().encodeToString(cipher.doFinal("segredo".getBytes(StandardCharsets.UTF_8)));

		final int[] runs = { 0 };
		WindowPassword win = new WindowPassword(encrypted, true, true) {
			@Override
			public void run() {
				runs[0]++;
			}
		};
		ui.addWindow(win);
		AbstractTextField field = findAll(AbstractTextField.class, win).get(0);
		textChange(field, "errada");
		assertEquals(0, runs[0]);
		assertTrue(ui.getWindows().contains(win));
		textChange(field, "segredo");
		assertEquals(1, runs[0]);
		assertFalse(ui.getWindows().contains(win));
		AppVariables.properties.remove("rsaPrivateKey");
	}
}
