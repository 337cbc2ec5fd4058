/*
 * Holds the data of an SMS as plain properties and sends it with smsURL. smsURL issues one GET to
 * the stored URL and returns the response body decoded as UTF-8, or null after logging a failure.
 * Of all the properties, only url takes part in the send.
 */
package br.com.meldano;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Dados de um SMS e o envio pelo gateway HTTP (GET da URL com a consulta ja montada).
 */
public class UteisSMS {

	private String numEnv;
	private String numOrg;
	private String url;
	private String username;
	private String password;
	private String msg;

	/** Resposta do gateway; null quando falha. */
	public static String smsURL(UteisSMS sms) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(sms.getUrl()).openConnection();
			// The connection must open within 5 seconds and each read may wait up to 10 seconds,
			// so a stalled gateway ends in an exception and a null result.
			con.setConnectTimeout(5000);
			con.setReadTimeout(10000);
			// A status of 400 or above reads the error stream instead, so a gateway's error page
			// still comes back as text. That stream may be null, and the guarded loop then yields
			// an empty string.
			try (InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; in != null && (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				return new String(out.toByteArray(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			ExceptionLog.log(e);
			return null;
		}
	}

	public String getNumEnv() {
		return numEnv;
	}

	public void setNumEnv(String numEnv) {
		this.numEnv = numEnv;
	}

	public String getNumOrg() {
		return numOrg;
	}

	public void setNumOrg(String numOrg) {
		this.numOrg = numOrg;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
