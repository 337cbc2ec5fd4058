package br.com.meldano;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Decifra textos RSA em Base64 com a chave privada (PKCS#8, PEM ou DER) do arquivo indicado pela
 * configuracao "rsaPrivateKey". Nenhuma chave acompanha o projeto: veja o README.
 */
public class UteisSecurity {

	/** O texto decifrado; null quando nao decifra. */
	public String decrypt(String value) {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, privateKey());
			byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(value));
			return new String(plain, StandardCharsets.UTF_8);
		} catch (Exception e) {
			ExceptionLog.log(e);
			return null;
		}
	}

	private PrivateKey privateKey() throws Exception {
		byte[] key = Files.readAllBytes(Paths.get(AppVariables.properties.getProperty("rsaPrivateKey")));
		String pem = new String(key, StandardCharsets.US_ASCII);
		if (pem.contains("-----BEGIN")) {
			key = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
		}
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key));
	}
}
