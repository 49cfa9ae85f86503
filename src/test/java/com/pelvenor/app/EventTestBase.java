/*
 * Builds event maps for the shared server and reads the texts that event lists show. Every event
 * made by event() is already running when the test starts.
 */
package com.pelvenor.app;

import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Events on the replacement server, and what the event lists show. */
public abstract class EventTestBase extends AppTestBase {

	/** A free ongoing event of the owner, in a category and city, at a place. */
	protected static Map<String, Object> event(Map<String, Object> owner, String name, int catid, String city, double lat, double lng) {
		// Converted to seconds, because the times below are stored as strings of epoch seconds.
		long now = System.currentTimeMillis() / 1000;
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		e.put("uid", owner.get("uid"));
		e.put("acname", name);
		e.put("catid", catid);
		e.put("address1", "浙江省");
		e.put("address2", city);
		e.put("address3", "西湖区");
		e.put("latitude", String.valueOf(lat));
		e.put("longitude", String.valueOf(lng));
		e.put("paycat", 1);
		// The event began an hour ago (now − 3600) and ends three days ahead (now + 259200), so it
		// falls inside its own time window.
		e.put("activebegintime", String.valueOf(now - 3600));
		e.put("activeendtime", String.valueOf(now + 3 * 86400));
		e.put("imgs", Collections.singletonList(Collections.singletonMap("img", "http://img.app.example/" + name + ".png")));
		e.put("description", "<p>" + name + "的说明</p>");
		return server.events.add(e);
	}

	protected static int acid(Map<String, Object> e) {
		return (Integer) e.get("acid");
	}

	/** The texts a list's rows show in the view with the given id, top to bottom (headers left out). */
	protected static List<String> rowTexts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		// The adapter's count includes header rows, so the loop starts after them. A list with one
		// header and two rows reads positions 1 and 2.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			// Each call builds a fresh row view with no recycled view, so the texts reflect the
			// adapter's current data.
			View row = list.getAdapter().getView(i, null, list);
			texts.add(text(row, id));
		}
		return texts;
	}

	/** Pulls the list down to refresh (a tap on its header does the same). */
	protected static void pullToRefresh(ListView list) {
		// Position 0 is the list's header, and clicking it triggers the refresh.
		list.getAdapter().getView(0, null, list).performClick();
	}
}
