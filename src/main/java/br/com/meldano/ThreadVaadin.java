/*
 * Runs work on a ThreadUtil while a WindowProgress in the current UI shows its text. The window
 * closes through a closing step placed in the worker's finally. An optional ProgressTread adds its
 * message to the window, by a helper thread once a second or by server push every 500 ms.
 * Progress, push and forced settings take effect only if set before start().
 */
package br.com.meldano;

import br.com.ellalix.WindowProgress;

import com.vaadin.shared.communication.PushMode;
import com.vaadin.ui.UI;

import java.util.concurrent.Future;

public class ThreadVaadin {

	private final ThreadUtil thread = new ThreadUtil();
	private final WindowProgress win = new WindowProgress();
	private ProgressTread progressTread;
	private boolean progressPush;
	private boolean forcedThread;
	private Runnable runFinally;
	/**
	 * Built only on the threaded path of start().
	 */
	private Runnable closing;

	public void setMsg(String msg) {
		win.setMsg(msg);
	}

	/**
	 * RETORNA A MENSAGEM QUE ESTA SENDO EXIBIDA (SE EXISTIR)
	 */
	public String getMsg() {
		return win.getMsg();
	}

        public void setProgressTread(ProgressTread progressTread) {
            this.progressTread = progressTread;
    }
        
        public void setProgressPush(boolean progressPush) {
        this.progressPush = progressPush;
    }

    /**
     * Default settings: modal window, no progress source.
     */
    public static void start(Runnable runnable){
        ThreadVaadin thread = new ThreadVaadin();
        thread.addMetodo(runnable);
        thread.start();
    }    
    
	public void start() {
            // With noThread on and forcedThread off, the work goes through run() and no window,
            // polling or closing is set up.
            if (AppVariables.noThread && !forcedThread){
                thread.run();
            } else {
                thread.start();
                runProgress();
                closing = new Runnable() {
                    @Override
                    public void run() {
                        closeWin(win);
                        UI.getCurrent().setPollInterval(-1);
                        if (progressTread!=null)
                            progressTread.stop();
                    }
                };
                // Re-wraps the stored finally together with the new closing; without it the window
                // stays open after the work.
                setRunFinally(runFinally);
            }
	}
	
	/**
	 * While the UI is writing a response, waits a second and checks again instead of closing;
	 * returns at once if the window is already detached.
	 */
	private void closeWin(WindowProgress w) {
		while (w.isAttached()) {
			if (w.getUI().getConnectorTracker().isWritingResponse()) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
			} else {
				w.close();				
				break;
			}
		}
		
	}

	private void runProgress() {
            UI ui=UI.getCurrent();
            // Polling every 500 ms lets the browser fetch changes made by other threads; -1 turns
            // it off.
            ui.setPollInterval(500);
            ui.addWindow(win);
            if (progressTread==null)
		return;
            if (progressPush)
                showProgressThreadPush(progressTread, win);
            else
                showProgressThread(progressTread, win);
	}

	public void noModal() {
		win.setModal(false);
		win.setPositionX(0);
		win.setPositionY(0);
	}

	public void setForcedThread(boolean forcedThread) {
		this.forcedThread = forcedThread;
	}

	public Object getValueReturn() {
		return thread.getValueReturn();
	}

	public void addRunAfter(ThreadUtil.RunnableLinked runAfter) {
		this.thread.addRunAfter(runAfter);
	}

	/**
	 * The caller's run-finally and, once started on a new thread, the window closing share
	 * ThreadUtil's one slot: both run when the work ends.
	 */
	public void setRunFinally(final Runnable runFinally) {
		this.runFinally = runFinally;
		this.thread.setRunFinally(new Runnable() {
			@Override
			public void run() {
				if (runFinally != null)
					runFinally.run();
				if (closing != null)
					closing.run();
			}
		});
	}

	public void addMetodo(MethodUtil... metodo) {
		this.thread.addMetodo((Runnable[]) metodo);
	}

	public void addMetodo(Runnable... metodo) {
		this.thread.addMetodo(metodo);
	}

    /**
     * The helper's finally closes the window once showProgress returns, which can happen before
     * the main work ends.
     */
    private void showProgressThread(final ProgressTread progress, final WindowProgress w) {
        final UI ui = w.getUI();
        ThreadUtil thread = new ThreadUtil();
        thread.addMetodo(new Runnable() {
                @Override
                public void run() {
                    showProgress(progress, w);
                }
        });
        thread.setRunFinally(new Runnable() {
            @Override
            public void run() {
                closeWin(w);
                ui.setPollInterval(-1);
            }
        });
        thread.start();
    }
    
    
    private static void  showProgress(ProgressTread progress, WindowProgress w) {		
    while (progress != null && !progress.isStop()) {
        try {
                Thread.sleep(1000);
        } catch (InterruptedException e) {}
        // A negative length ends the loop, so the helper's finally closes the window.
        if (progress.getLength()<0)
            return;
        String msg = UteisMetodos.nz(w.getMsg(), "");
        // With window text "Saving ", msg "item ", value 3 and sufix "/10", the text becomes
        // "Saving item 3/10"; with value 0 only msg is appended.
        if (progress.value>0)
            msg += progress.msg + progress.value + progress.sufix;
        else
            msg += progress.msg;
        // under the session lock, as the push mode does; a closed window is no longer updated
        final String text = msg;
        UI ui = w.getUI();
        // A detached window has no UI, which ends the loop.
        if (ui == null)
            return;
        ui.accessSynchronously(() -> w.setMsg(text));
    }
    }
    	/**
    	 * Automatic push sends changes when the session lock is released; the updater repeats
    	 * every 500 ms with no lifetime limit, until the run-after hook sets its sleep to -1 on
    	 * finding the progress null or stopped.
    	 */
    	private void showProgressThreadPush(final ProgressTread progress, final WindowProgress w) {
            final UI ui = w.getUI();            
            ui.getPushConfiguration().setPushMode(PushMode.AUTOMATIC);
            ui.setPollInterval(500);    
		final ThreadUtil thread = new ThreadUtil();
		thread.setLIVE(ThreadUtil.INFINITY);
		thread.setTimeSleep(500);
		final Runnable metodo = new Runnable() {
			@Override
			public void run() {
				showProgressPush(progress, w);
			}
		};
		thread.addMetodo(metodo);
		thread.addRunAfter(new ThreadUtil.RunnableLinked(metodo) {
			public void run() {
				if (progress==null || progress.isStop()) {
					thread.setTimeSleep(-1);
				}
			}
		});
		thread.setRunFinally(new Runnable() {
			@Override
			public void run() {
				closeWin(w);
                                ui.setPollInterval(-1);
			}
		});
		thread.start();
	}
    private static Future showProgressPush(final ProgressTread progress, final WindowProgress w) {
        final UI ui = w.getUI();
        // access queues the update under the session lock and hands back its Future.
        return ui.access(new Runnable() {
           @Override
           public void run() {
             // Update the UI
                if (progress==null || progress.isStop())
                    return;
                if (!w.isConnectorEnabled())
                    return;
                String msg = UteisMetodos.nz(w.getMsg(), "");
			if (progress.value>0)
				msg += progress.msg + progress.value + progress.sufix;
			else
				msg += progress.msg;
			w.setMsg(msg);
		}
	});
	}
}
