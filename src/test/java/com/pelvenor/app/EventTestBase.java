package com.pelvenor.app;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelvenor.app.entity.UserEntity;
import com.pelvenor.app.manager.UserManager;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Users and events on the replacement server, and what the event lists show. */
public abstract class EventTestBase extends AppTestBase {

	protected static Map<String, Object> user(String name) {
		return server.users.add(newPhone(), "secret88", name);
	}

	protected static void login(Map<String, Object> u) {
		Gson gson = new Gson();
		UserManager.getInstance().setUserInfo(u == null ? null : gson.fromJson(gson.toJson(u), UserEntity.class));
	}

	protected static int uid(Map<String, Object> u) {
		return (Integer) u.get("uid");
	}

	/** A free ongoing event of the owner, in a category and city, at a place. */
	protected static Map<String, Object> event(Map<String, Object> owner, String name, int catid, String city, double lat, double lng) {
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
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			texts.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** Lays the whole list out, so its last row shows, and stops scrolling there. */
	protected static void scrollToEnd(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 200000);
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Pulls the list down to refresh (a tap on its header does the same). */
	protected static void pullToRefresh(ListView list) {
		list.getAdapter().getView(0, null, list).performClick();
	}
}
