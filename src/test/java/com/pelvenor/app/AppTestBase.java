package com.pelvenor.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvenor.server.AppServer;

import org.junit.After;
import org.junit.BeforeClass;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Starts the replacement server once for the test JVM and waits for Volley's answers. */
public abstract class AppTestBase {

	protected static AppServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		synchronized (AppTestBase.class) {
			if (server == null) {
				server = new AppServer().start();
			}
		}
	}

	/**
	 * Lets the test's last answers arrive, drops the image loads still queued (rows built while a test
	 * polls a list each load their pictures anew), then detaches the test's windows: the code
	 * countdowns' timers go on posting to their views, and a detached view keeps those posts instead of
	 * handing them to the next test's main looper, which runs them before that test's application exists.
	 */
	@After
	public void settleAndDetachWindows() throws InterruptedException {
		waitFor(() -> true);
		ImageLoader.getInstance().stop();
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (View view : new ArrayList<View>(windows.getWindowViews())) {
			windows.removeView(view, true);
		}
	}

	/**
	 * Idles the main looper until the condition holds, then lets answers still on their way arrive (so
	 * none changes the screen afterwards); fails after ten seconds.
	 */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				// give answers still on their way a moment (at most 300 ms) to arrive
				long settle = System.currentTimeMillis() + 300;
				while (!server.quietFor(60) && System.currentTimeMillis() < settle) {
					shadowOf(Looper.getMainLooper()).idle();
					Thread.sleep(10);
				}
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.getAsBoolean()) {
					return;
				}
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	private static int phones = 0;

	/** A phone number no other test uses. */
	protected static synchronized String newPhone() {
		return "138" + String.format("%08d", System.nanoTime() % 100000000L + phones++);
	}
}
