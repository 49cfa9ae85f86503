/*
 * Shared setup for wallet tests. login() creates a user, logs them in and keeps the uid and phone
 * in fields for the test. next() reads which activity a screen launched, and row() and rows() read
 * the entries of a history screen's charge_detail_content container.
 */
package com.pelvenor.app.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.pelvenor.app.AppTestBase;
import com.pelvenor.app.R;

import java.util.Map;

/** Wallet tests: a new logged-in user per test. */
public abstract class WalletTestBase extends AppTestBase {

	protected int uid;
	protected String phone;

	/** Creates a user and logs them in; returns the uid. */
	protected int login(String name) {
		Map<String, Object> u = user(name);
		phone = (String) u.get("mobile");
		login(u);
		uid = uid(u);
		return uid;
	}

	protected static Class<?> next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Returns null when nothing was started, so a test can assert that a tap did not navigate.
		return i == null ? null : shadowOf(i).getIntentClass();
	}

	/** The i-th row of a history screen (charge layout), non-breaking spaces as spaces. */
	protected static String row(Activity a, int i) {
		View r = ((ViewGroup) a.findViewById(R.id.charge_detail_content)).getChildAt(i);
		// Non-breaking spaces become plain spaces, so expected strings can be written with
		// ordinary spaces.
		return text(r, R.id.time) + " " + text(r, R.id.detail).replace('\u00a0', ' ');
	}

	protected static int rows(Activity a) {
		return ((ViewGroup) a.findViewById(R.id.charge_detail_content)).getChildCount();
	}
}
