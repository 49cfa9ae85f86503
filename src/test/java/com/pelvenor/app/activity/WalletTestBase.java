package com.pelvenor.app.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.pelvenor.app.AppTestBase;
import com.pelvenor.app.entity.UserEntity;
import com.pelvenor.app.manager.UserManager;

import java.util.Map;

/** Wallet tests: a new logged-in user per test. */
public abstract class WalletTestBase extends AppTestBase {

	protected int uid;
	protected String phone;

	/** Creates a user and logs them in; returns the uid. */
	protected int login(String name) {
		phone = newPhone();
		Map<String, Object> u = server.users.add(phone, "secret88", name);
		UserManager.getInstance().setUserInfo(new Gson().fromJson(new Gson().toJson(u), UserEntity.class));
		uid = (Integer) u.get("uid");
		return uid;
	}

	protected static Class<?> next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : shadowOf(i).getIntentClass();
	}

	/** The i-th row of a history screen (charge layout), non-breaking spaces as spaces. */
	protected static String row(Activity a, int i) {
		android.view.View r = ((android.view.ViewGroup) a.findViewById(com.pelvenor.app.R.id.charge_detail_content)).getChildAt(i);
		return text(r, com.pelvenor.app.R.id.time) + " " + text(r, com.pelvenor.app.R.id.detail).replace('\u00a0', ' ');
	}

	protected static int rows(Activity a) {
		return ((android.view.ViewGroup) a.findViewById(com.pelvenor.app.R.id.charge_detail_content)).getChildCount();
	}

	private static String text(android.view.View v, int id) {
		return ((android.widget.TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}
}
