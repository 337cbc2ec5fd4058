package br.com.meldano;

/**
 * Passo de um ThreadUtil que devolve um valor, lido por getValueReturn.
 */
public abstract class MethodUtil implements Runnable {

	private Object valueReturn;

	public abstract Object execute();

	@Override
	public void run() {
		valueReturn = execute();
	}

	public Object getValueReturn() {
		return valueReturn;
	}
}
