/*
 * Seeds orders on the test server and reaches into the order screens: the list, its unwrapped
 * adapter, single rows, the next started intent and a dialog's confirm button. Slow holds back one
 * HTTP request and releases it later by pointing the app's HTTP proxy port at a local socket, so a
 * test can choose when an answer arrives. All helpers are static and share the server from
 * AppTestBase.
 */
package com.pelvenor.app.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.pelvenor.app.AppTestBase;
import com.pelvenor.app.R;
import com.pelvenor.app.adapter.OrderListAdapter;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

/** Buyers, sellers and orders on the replacement server, and the order screens as the app opens them. */
public abstract class OrderTestBase extends AppTestBase {

	/** An order of two "上门保洁" at 30 yuan, in the given state, created at the given second. */
	protected static Map<String, Object> order(Map<String, Object> buyer, Map<String, Object> seller, int status, long time) {
		// Insertion-ordered map, with keys named as the server stores them.
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("uid", buyer.get("uid"));
		o.put("username", buyer.get("username"));
		o.put("phone", buyer.get("mobile"));
		// The seller is recorded as offerId and offerName, the buyer as uid, username and phone.
		o.put("offerId", seller.get("uid"));
		o.put("offerName", seller.get("username"));
		o.put("sname", "好帮手家政");
		o.put("note", "上门保洁");
		o.put("product_id", 7);
		o.put("count", 2);
		o.put("total_fee", 30.0);
		// Tests that need another tradeWay overwrite this value on the returned map.
		o.put("tradeWay", 1);
		o.put("contact", "张三");
		o.put("address", "幸福路1号");
		o.put("date", "2015/04/01");
		o.put("time", "10:00");
		o.put("words", "请准时");
		o.put("status", status);
		o.put("create_time", time);
		// The tests later put fields into the returned map and read status back from it, treating
		// it as the server's own record.
		return server.orders.add(o);
	}

	protected static int status(Map<String, Object> o) {
		// Reading through Number turns any numeric type stored as status into an int.
		return ((Number) o.get("status")).intValue();
	}

	protected static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.lv_blank_list);
	}

	protected static OrderListAdapter adapter(Activity a) {
		// The list has header views, so its adapter is a HeaderViewListAdapter with the order
		// adapter inside.
		return (OrderListAdapter) ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter();
	}

	/** Waits until the list shows n orders and returns the row of the given one. */
	protected static View row(Activity a, int n, int position) throws Exception {
		waitFor(() -> adapter(a).getCount() == n);
		// A null convertView makes the adapter build a fresh row outside the list, which a test
		// can inspect or pass back to getView as a recycled row.
		return adapter(a).getView(position, null, list(a));
	}

	protected static boolean shown(View v, int id) {
		return v.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Clicks a row button that asks first, then the dialog's 确认. */
	protected static void confirm(View row, int button) {
		// Clears earlier toasts, so a toast checked after the confirm comes from this click.
		ShadowToast.reset();
		row.findViewById(button).performClick();
		// Clicks the confirm button of the dialog shown most recently.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
	}

	protected static Intent next(Activity a) {
		// Robolectric removes the intent it returns, so each started activity is returned only
		// once.
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * A slow network for one request: the app's next request whose first line holds the given text
	 * waits here unanswered until pass() hands it to the server; the others go on to the server.
	 */
	protected static class Slow {
		/**
		 * Port 0 takes any free port; the socket listens on loopback only, with a backlog of 50.
		 */
		private final ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		private final String text;
		private Socket held;
		private byte[] heldLine;

		protected Slow(String text) throws IOException {
			this.text = text;
			// From now on the app's HTTP requests come to this socket, so a Slow must be made just
			// before the request it is to hold.
			System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
		}

		/** Waits for the request; the app's later requests go straight to the server. */
		protected void caught() throws IOException {
			// If no matching request comes within 10 seconds, accept throws SocketTimeoutException
			// and the test fails.
			proxy.setSoTimeout(10000);
			try {
				while (held == null) {
					Socket app = proxy.accept();
					byte[] line = firstLine(app.getInputStream());
					// Only the request line has been read when the choice is made, so the rest of
					// the request is still waiting on the socket when it is forwarded.
					if (new String(line, "UTF-8").contains(text)) {
						held = app;
						heldLine = line;
					} else {
						forward(app, line);
					}
				}
			} finally {
				// Runs even after a timeout, so later requests go to the server's port again.
				System.setProperty("http.proxyPort", String.valueOf(server.port()));
			}
		}

		/** Hands the held request to the server, and waits a moment for its answer to reach the app. */
		protected void pass() throws Exception {
			forward(held, heldLine);
			// The 500 ms give the piping threads time to carry the answer back to the app.
			Thread.sleep(500);
		}

		private static byte[] firstLine(InputStream in) throws IOException {
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			// Reads one byte at a time so nothing past the first line is consumed; it stops after
			// the newline, which is kept, at end of stream, or at 8192 bytes.
			for (int b; (b = in.read()) >= 0 && line.size() < 8192;) {
				line.write(b);
				if (b == '\n') {
					break;
				}
			}
			return line.toByteArray();
		}

		private static void forward(Socket app, byte[] line) throws IOException {
			Socket real = new Socket(InetAddress.getLoopbackAddress(), server.port());
			// The line already read is sent first, then pipe carries the rest of the request.
			real.getOutputStream().write(line);
			pipe(app.getInputStream(), real.getOutputStream());
			// Each direction runs on its own thread, so neither side blocks the other or the test.
			pipe(real.getInputStream(), app.getOutputStream());
		}

		private static void pipe(InputStream in, OutputStream out) {
			Thread t = new Thread(() -> {
				byte[] buf = new byte[8192];
				try {
					// The loop ends when read returns -1 at end of stream.
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
						out.flush();
					}
				} catch (IOException e) {
					// the app or the server closed the connection
				}
			});
			// A daemon thread, so a connection left open never keeps the JVM from exiting.
			t.setDaemon(true);
			t.start();
		}
	}
}
