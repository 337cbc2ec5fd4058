package br.com.meldano;

/**
 * Endereco de um arquivo num servidor FTP: ftp://usuario:senha@host:porta/caminho.
 */
public class Ftp {

	private final String url;

	public Ftp(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
