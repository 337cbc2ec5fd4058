package br.com.meldano;

/**
 * Andamento de um trabalho, exibido pelo ThreadVaadin como msg + value + sufix.
 */
public class ProgressTread {

	public volatile int value;
	public volatile String msg = "";
	public volatile String sufix = "";
	private volatile boolean stop;
	private volatile int length;

	public boolean isStop() {
		return stop;
	}

	public void stop() {
		stop = true;
	}

	/** Negativo encerra a exibicao. */
	public int getLength() {
		return length;
	}
}
