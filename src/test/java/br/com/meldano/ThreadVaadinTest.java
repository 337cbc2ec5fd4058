/*
 * Checks background work. While its work runs, ThreadVaadin shows a modal WindowProgress reading
 * "Aguarde..." and sets the UI poll interval to 500. It closes the window and sets the interval
 * back to -1 when the work ends. CountDownLatch objects hold each worker so the test can inspect
 * the window in mid-run. AppVariables.noThread is a static flag that all tests share. ThreadUtil
 * runs added steps, callbacks and finally-actions on whatever thread calls run().
 */
package br.com.meldano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import br.com.VaadinTestCase;
import br.com.ellalix.Button;
import br.com.ellalix.WindowProgress;

import com.vaadin.ui.Label;

import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;

public class ThreadVaadinTest extends VaadinTestCase {

	@After
	public void threadsAgain() {
		// The static flag is reset so that a test that switches threads off does not make later
		// tests run synchronously.
		AppVariables.noThread = false;
	}

	@Test
	public void buttonWorkShowsTheWaitWindowUntilItEnds() throws Exception {
		final CountDownLatch release = new CountDownLatch(1);
		Button button = attach(new Button("Gerar"));
		// The listener blocks on the latch, which keeps the wait window open while it is checked.
		button.addClickListener(new Button.RunThread() {
			@Override
			public void run() {
				try {
					// An interrupt only ends the wait, and the worker then finishes normally.
					release.await();
				} catch (InterruptedException e) {
				}
			}
		});
		button.click();

		// The progress window is assumed to be the UI's only window.
		WindowProgress win = (WindowProgress) ui.getWindows().iterator().next();
		assertEquals("Aguarde...", win.getMsg());
		assertTrue(win.isModal());
		assertEquals(500, ui.getPollInterval());

		release.countDown();
		// The work ends on another thread, so the test waits for the window to close and polling
		// to stop instead of asserting at once.
		waitFor(() -> ui.getWindows().isEmpty() && ui.getPollInterval() == -1);
	}

	@Test
	public void workEndedBeforeTheWindowOpensStillClosesIt() throws Exception {
		ThreadUtil done = new ThreadUtil();
		// With no steps, run() ends at once, and a runFinally set after that still runs
		// immediately, as ran[0] shows.
		done.run();
		final boolean[] ran = { false };
		done.setRunFinally(() -> ran[0] = true);
		assertTrue(ran[0]);

		// Empty work may end before the window opens, and the wait checks that the window still
		// closes.
		ThreadVaadin.start(() -> {
		});
		waitFor(() -> ui.getWindows().isEmpty() && ui.getPollInterval() == -1);
	}

	@Test
	public void theCallersRunFinallyAndTheWindowClosingBothRun() throws Exception {
		// Both orders are tried: runFinally set before start, and set after start while the worker
		// is blocked. In each case the callback must run and the window must close.
		for (boolean before : new boolean[] { true, false }) {
			final CountDownLatch release = new CountDownLatch(1);
			final java.util.concurrent.atomic.AtomicBoolean ran = new java.util.concurrent.atomic.AtomicBoolean();
			ThreadVaadin thread = new ThreadVaadin();
			thread.addMetodo(() -> {
				try {
					release.await();
				} catch (InterruptedException e) {
				}
			});
			if (before) {
				thread.setRunFinally(() -> ran.set(true));
			}
			thread.start();
			if (!before) {
				thread.setRunFinally(() -> ran.set(true));
			}
			release.countDown();
			waitFor(() -> ran.get() && ui.getWindows().isEmpty() && ui.getPollInterval() == -1);
		}
	}

	@Test
	public void progressIsShownInTheWindow() throws Exception {
		final ProgressTread progress = new ProgressTread();
		final CountDownLatch release = new CountDownLatch(1);
		ThreadVaadin thread = new ThreadVaadin();
		thread.setProgressTread(progress);
		thread.addMetodo(() -> {
			progress.msg = " Lidos ";
			progress.sufix = "%";
			progress.value = 5;
			try {
				release.await();
			} catch (InterruptedException e) {
			}
		});
		thread.start();
		WindowProgress win = (WindowProgress) ui.getWindows().iterator().next();
		Label text = findAll(Label.class, win).get(0);
		// no update while a request holds the session
		Thread.sleep(1500);
		assertEquals("Aguarde...", text.getValue());
		// The label joins its base text with msg, value and sufix: "Aguarde..." + " Lidos " + 5 +
		// "%" gives "Aguarde... Lidos 5%".
		waitFor(() -> text.getValue().equals("Aguarde... Lidos 5%"));
		release.countDown();
		waitFor(() -> ui.getWindows().isEmpty() && ui.getPollInterval() == -1);
	}

	@Test
	public void valueOfAMethodStepIsReturned() throws Exception {
		ThreadVaadin thread = new ThreadVaadin();
		thread.setForcedThread(true);
		thread.addMetodo(new MethodUtil() {
			@Override
			public Object execute() {
				return 42;
			}
		});
		thread.start();
		waitFor(() -> ui.getWindows().isEmpty());
		// getValueReturn gives the boxed 42 that the step returned, so the Object overload of
		// assertEquals matches it.
		assertEquals(42, thread.getValueReturn());
	}

	@Test
	public void withNoThreadTheWorkRunsAtOnceOnTheCaller() {
		// With noThread set, start runs the work on the caller's thread, opens no window and
		// leaves polling at -1.
		AppVariables.noThread = true;
		final Thread[] ranOn = new Thread[1];
		ThreadVaadin.start(() -> ranOn[0] = Thread.currentThread());
		assertSame(Thread.currentThread(), ranOn[0]);
		assertTrue(ui.getWindows().isEmpty());
		assertEquals(-1, ui.getPollInterval());
	}

	@Test
	public void infiniteWorkRepeatsUntilAStepStopsIt() {
		final ThreadUtil thread = new ThreadUtil();
		final int[] cycles = { 0 };
		final Runnable step = () -> cycles[0]++;
		// With INFINITY, ThreadUtil repeats its steps with a 1 ms sleep between them. After each
		// step the linked runAfter checks the count, and on the third cycle it sets the sleep to
		// 0, which ends the loop, so run() returns on the test thread with cycles at 3.
		thread.setLIVE(ThreadUtil.INFINITY);
		thread.setTimeSleep(1);
		thread.addMetodo(step);
		thread.addRunAfter(new ThreadUtil.RunnableLinked(step) {
			@Override
			public void run() {
				if (cycles[0] == 3) {
					thread.setTimeSleep(0);
				}
			}
		});
		thread.run();
		assertEquals(3, cycles[0]);
	}
}
