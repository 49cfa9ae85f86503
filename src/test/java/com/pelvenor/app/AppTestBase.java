/*
 * Base class for Robolectric tests that drive the app's screens against one shared server. The
 * first test class to run starts the static server, and every later class reuses it. waitFor is
 * the central loop: it alternates idling the main looper with asking the server whether it has
 * gone quiet. The @After hook calls it to drain answers before it removes windows. Users are added
 * on the server with unique phone numbers and are copied into UserManager by a Gson round trip.
 * The remaining helpers open activities, follow the intents they started, and read or set views by
 * id.
 */
package com.pelvenor.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvenor.app.entity.UserEntity;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.server.AppServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Starts the replacement server once for the test JVM and waits for Volley's answers; makes and logs in
 * users, and opens, reads and works the screens as the tests do.
 */
public abstract class AppTestBase {

	/**
	 * Shared by every subclass and test class in the JVM; nothing here stops it.
	 */
	protected static AppServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Locking on the class means that if several test classes start at once, only one server
		// gets created.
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
		// With a condition that is already true, this only runs the settle phase: idle, let late
		// answers in, and idle again.
		waitFor(() -> true);
		ImageLoader.getInstance().stop();
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		// The window list is copied first because removeView changes it while the loop runs.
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
			// Idling runs everything queued on the main thread, including answers already
			// delivered there.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				// give answers still on their way a moment (at most 300 ms) to arrive
				long settle = System.currentTimeMillis() + 300;
				// Loops until server.quietFor(60) holds or 300 ms pass, idling every 10 ms so that
				// arriving answers are handled.
				while (!server.quietFor(60) && System.currentTimeMillis() < settle) {
					shadowOf(Looper.getMainLooper()).idle();
					Thread.sleep(10);
				}
				shadowOf(Looper.getMainLooper()).idle();
				// The condition is checked again because an answer that landed during settling may
				// have undone it; if so, the outer loop keeps polling until the deadline.
				if (condition.getAsBoolean()) {
					return;
				}
			}
			// The deadline is checked only after a failed check, so a condition that holds on the
			// last pass still returns.
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	private static int phones = 0;

	/** A phone number no other test uses. */
	protected static synchronized String newPhone() {
		// The remainder of nanoTime below 10^8 plus a counter, padded to eight digits. For
		// example, remainder 12345678 with counter 3 gives "13812345681".
		return "138" + String.format("%08d", System.nanoTime() % 100000000L + phones++);
	}

	/** A new user on the server (password secret88). */
	protected static Map<String, Object> user(String name) {
		return server.users.add(newPhone(), "secret88", name);
	}

	/** A new user on the server; returns its uid. */
	protected static int newUser(String name) {
		return uid(user(name));
	}

	protected static int uid(Map<String, Object> u) {
		// Requires the server's map to hold the uid as an Integer; any other type fails the cast.
		return (Integer) u.get("uid");
	}

	/** Logs the user in on this device (as the login screen leaves it); null logs out. */
	protected static void login(Map<String, Object> u) {
		Gson gson = new Gson();
		// Serialising the server's map and parsing it back builds a UserEntity from matching field
		// names. Passing null hands null to setUserInfo.
		UserManager.getInstance().setUserInfo(u == null ? null : gson.fromJson(gson.toJson(u), UserEntity.class));
	}

	/** Logs the server's user of the uid in on this device. */
	protected static void login(int uid) {
		login(server.users.get(uid));
	}

	protected static <T extends Activity> T open(Class<T> c, Intent intent) {
		// setup() drives the activity through create, start and resume, so its views exist on
		// return.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> c) {
		return open(c, new Intent(RuntimeEnvironment.getApplication(), c));
	}

	/** The next activity the screen started, which must be of the given class. */
	protected static Intent started(Activity a, Class<?> c) {
		// Each call takes one intent off the shadow's queue, so successive calls check successive
		// starts in order.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Opens the screen the given one started last, which must be of the given class. */
	protected static <T extends Activity> T follow(Activity from, Class<T> c) {
		return open(c, started(from, c));
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Waits for the latest toast to read the text; fails showing the toast there is. */
	protected static void waitToast(String s) throws InterruptedException {
		try {
			waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			// On timeout, the failure is rethrown as an equality assertion so the message shows
			// the toast text actually present.
			assertEquals(s, ShadowToast.getTextOfLatestToast());
		}
	}

	/** Lays the whole list out, so its last row shows, and stops scrolling there, as a user's fling does. */
	protected static void scrollToEnd(ListView list) {
		// A height of 200000 pixels is large enough for every row to be laid out, which puts the
		// last row on screen.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 200000);
		// The list's private scroll listener is read reflectively and sent SCROLL_STATE_IDLE, as
		// if a fling had just stopped at the end.
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The server's handler of the protocol, for a test that answers that protocol otherwise for a while. */
	protected static AppServer.Handler handler(String protocol) {
		// Reads the server's private protocol-to-handler map, so a test can keep the original
		// handler and restore it later.
		return ReflectionHelpers.<Map<String, AppServer.Handler>>getField(server, "handlers").get(protocol);
	}

	/** Steps of a test, run by a helper that sets the scene around them. */
	protected interface Steps {
		void run() throws Exception;
	}

	/** Runs the steps with the app's HTTP pointed at a port where nothing listens, as with the network down. */
	protected static void offline(Steps steps) throws Exception {
		// The old value is saved so the finally block can restore it whatever the steps do.
		String port = System.getProperty("http.proxyPort");
		// Binding port 0 gets a free ephemeral port; the socket closes at the end of the try
		// block, so nothing listens there afterwards.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			steps.run();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}
}
