package com.pelvenor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.Gson;
import com.pelvenor.app.AppTestBase;
import com.pelvenor.app.entity.UserEntity;
import com.pelvenor.app.manager.UserManager;

import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Helpers for the account, settings and identification tests. */
public abstract class AccountTestBase extends AppTestBase {

	/** A new user on the server, logged in on the device; returns the uid. */
	protected static int loginNewUser(String phone, String pwd) {
		Map<String, Object> u = server.users.add(phone, pwd, "用户" + phone.substring(7));
		UserManager.getInstance().setUserInfo(new Gson().fromJson(new Gson().toJson(server.users.answer(u)), UserEntity.class));
		return (Integer) u.get("uid");
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void waitToast(String text) throws InterruptedException {
		try {
			waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			assertEquals(text, ShadowToast.getTextOfLatestToast());
		}
	}

	/** The next activity the screen started, which must be of the given class. */
	protected static Intent started(Activity a, Class<?> cls) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}
}
