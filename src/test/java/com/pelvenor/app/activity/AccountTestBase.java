/*
 * Makes a server user from a given phone and password and logs it in on the device.
 */
package com.pelvenor.app.activity;

import com.pelvenor.app.AppTestBase;

import java.util.Map;

/** Helpers for the account, settings and identification tests. */
public abstract class AccountTestBase extends AppTestBase {

	/** A new user on the server, logged in on the device; returns the uid. */
	protected static int loginNewUser(String phone, String pwd) {
		// The name uses the phone from index 7 on, so the phone must have at least seven
		// characters.
		Map<String, Object> u = server.users.add(phone, pwd, "用户" + phone.substring(7));
		// Logs in with the server's answer form of the user rather than its raw map.
		login(server.users.answer(u));
		return uid(u);
	}
}
