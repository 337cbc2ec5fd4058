package br.com.meldano;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Executa passos em sequencia, numa nova thread (start) ou na thread de quem chama (run). Com
 * INFINITY o ciclo se repete a cada timeSleep ms ate que um passo o zere.
 */
public class ThreadUtil implements Runnable {

	public enum ThreadLIVE {
		ONCE, INFINITY
	}

	public static final ThreadLIVE INFINITY = ThreadLIVE.INFINITY;

	/** Executa logo apos o passo ao qual esta ligado, a cada ciclo. */
	public static abstract class RunnableLinked implements Runnable {
		private final Runnable linked;

		public RunnableLinked(Runnable linked) {
			this.linked = linked;
		}
	}

	private final List<Runnable> metodos = new ArrayList<>();
	private final List<RunnableLinked> runAfter = new ArrayList<>();
	private Runnable runFinally;
	private boolean ended;
	private volatile ThreadLIVE live = ThreadLIVE.ONCE;
	private volatile long timeSleep;
	private Object valueReturn;

	public void addMetodo(Runnable... metodo) {
		metodos.addAll(Arrays.asList(metodo));
	}

	public void addRunAfter(RunnableLinked after) {
		runAfter.add(after);
	}

	public void setRunFinally(Runnable runFinally) {
		synchronized (this) {
			this.runFinally = runFinally;
			if (!ended) {
				return;
			}
		}
		runFinally.run();
	}

	public void setLIVE(ThreadLIVE live) {
		this.live = live;
	}

	public void setTimeSleep(long timeSleep) {
		this.timeSleep = timeSleep;
	}

	public Object getValueReturn() {
		return valueReturn;
	}

	public void start() {
		new Thread(this).start();
	}

	@Override
	public void run() {
		try {
			do {
				for (Runnable metodo : metodos) {
					metodo.run();
					if (metodo instanceof MethodUtil) {
						valueReturn = ((MethodUtil) metodo).getValueReturn();
					}
					for (RunnableLinked after : runAfter) {
						if (after.linked == metodo) {
							after.run();
						}
					}
				}
			} while (live == ThreadLIVE.INFINITY && timeSleep > 0 && sleep());
		} catch (RuntimeException e) {
			ExceptionLog.log(e);
		} finally {
			Runnable fim;
			synchronized (this) {
				ended = true;
				fim = runFinally;
			}
			if (fim != null) {
				fim.run();
			}
		}
	}

	private boolean sleep() {
		try {
			Thread.sleep(timeSleep);
		} catch (InterruptedException e) {
			return false;
		}
		return timeSleep > 0;
	}
}
