/*
 * Keeps the set of (fromid, fromidtype) pairs the current user has agreed to, tied to loadedUid.
 * Every getInstance call runs load, which clears and refetches the set when the logged-in uid
 * differs from the one loaded. agree toggles an item on the server and updates the set from the
 * reply. isAgreed relies on AgreeEntity's equals and hashCode.
 */
package com.pelvenor.app.manager;

import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvenor.app.PPApplication;
import com.pelvenor.app.entity.AgreeEntity;
import com.pelvenor.app.network.api.AgreeRequest;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 当前用户收藏（感兴趣/赞）的服务和活动。换了登录用户时从服务器读回；agree() 在服务器上切换收藏状态
 */
public class AgreeManager {

	public interface AgreeResultListener {
		/** agree 为切换之后的状态：true 已收藏，false 未收藏 */
		void onAgreeResult(boolean agree);
	}

	private static AgreeManager instance;
	private final HashSet<AgreeEntity> agreed = new HashSet<AgreeEntity>();
	/**
	 * 0 means no user; because it starts at 0, calls made while logged out do nothing.
	 */
	private int loadedUid;
	private RequestQueue queue;

	public static synchronized AgreeManager getInstance() {
		if (instance == null) {
			instance = new AgreeManager();
		}
		instance.load();
		return instance;
	}

	private void load() {
		final int uid = UserManager.getInstance().isLogin() ? UserManager.getInstance().getUserInfo().getUid() : 0;
		if (uid == loadedUid) {
			return;
		}
		loadedUid = uid;
		agreed.clear();
		if (uid == 0) {
			return;
		}
		if (queue == null) {
			queue = Volley.newRequestQueue(PPApplication.getContext());
		}
		queue.add(new AgreeRequest(uid, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// A reply for a user who has since changed is dropped by comparing the captured
				// uid with loadedUid. Until a reply arrives, isAgreed returns false for
				// everything.
				if (uid == loadedUid && response.optInt("result") == 1) {
					ArrayList<AgreeEntity> list = new Gson().fromJson(response.optJSONArray("agrees").toString(),
							new TypeToken<ArrayList<AgreeEntity>>() {}.getType());
					agreed.addAll(list);
				}
			}
		}));
	}

	public boolean isAgreed(int fromid, String fromidtype) {
		return agreed.contains(new AgreeEntity(fromid, fromidtype));
	}

	/**
	 * Sent for loadedUid on the caller's queue. On a non-1 result a toast shows the server
	 * message, and the listener still gets the unchanged current state.
	 */
	public void agree(final int fromid, final String fromidtype, final AgreeResultListener listener, RequestQueue queue) {
		queue.add(new AgreeRequest(loadedUid, fromid, fromidtype, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				AgreeEntity entity = new AgreeEntity(fromid, fromidtype);
				if (response.optInt("result") == 1) {
					if (response.optInt("agree") == 1) {
						agreed.add(entity);
					} else {
						agreed.remove(entity);
					}
				} else {
					Toast.makeText(PPApplication.getContext(), response.optString("message"), Toast.LENGTH_SHORT).show();
				}
				listener.onAgreeResult(agreed.contains(entity));
			}
		}));
	}
}
