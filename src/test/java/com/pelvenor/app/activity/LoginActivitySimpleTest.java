/*
 * Tests login and registration by phone and one-time code, and where the screen goes next.
 * `withCode` clears the user, requests a code and types the code the fake server recorded for that
 * phone, so each test starts at the point of pressing login. The target extra picks the next
 * screen: "cart" leads to the cart order, and "confirm" leads to the service order with the price
 * and service passed through. The last tests check the refusals for an empty or wrong code and for
 * a malformed phone.
 */
package com.pelvenor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.pelvenor.app.R;
import com.pelvenor.app.entity.ServiceEntity;
import com.pelvenor.app.manager.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginActivitySimpleTest extends DiscountTestBase {

	/** Opens the screen, asks a code for the phone and types the code the server sent. */
	private static LoginActivitySimple withCode(Intent intent, String phone) throws Exception {
		// Clearing the user first makes sure the screen does not act on a user left logged in by
		// another test.
		UserManager.getInstance().setUserInfo(null);
		LoginActivitySimple a = open(LoginActivitySimple.class, intent);
		type(a, R.id.et_user_phone, phone);
		a.findViewById(R.id.tv_get_code).performClick();
		// Waits until the request has been answered, so that the server has stored the code before
		// it is read.
		waitToast("验证码正在路上，请稍等");
		type(a, R.id.et_code, server.accounts.lastCode.get(phone));
		return a;
	}

	@Test
	public void aNewPhoneIsRegisteredByItsCodeAndGoesOnToTheCart() throws Exception {
		String phone = newPhone();
		LoginActivitySimple a = withCode(new Intent().putExtra("target", "cart"), phone);
		a.findViewById(R.id.btn_login).performClick();
		waitFor(a::isFinishing);
		// An unknown phone is registered on login, and the new user becomes the current one.
		assertEquals("注册成功，欢迎来到新芽闲置！", ShadowToast.getTextOfLatestToast());
		Map<String, Object> u = server.users.byPhone(phone);
		assertEquals(uid(u), UserManager.getInstance().getUserInfo().getUid());
		assertEquals(ConfirmCartOrder.class.getName(), next(a).getComponent().getClassName());

		// the code was used up
		a = open(LoginActivitySimple.class, new Intent());
		type(a, R.id.et_user_phone, phone);
		// A code that is not the latest sent is rejected, and the phone still maps to exactly one
		// user.
		type(a, R.id.et_code, "000000");
		a.findViewById(R.id.btn_login).performClick();
		waitToast("验证码错误");
		assertEquals(1, server.users.byUid.values().stream().filter(x -> phone.equals(x.get("mobile"))).count());
	}

	@Test
	public void aReturningUserGoesOnToConfirmTheServiceHeWasBuying() throws Exception {
		Map<String, Object> u = user("老顾客");
		Map<String, Object> s = service(user("老店"), "理发", 30);
		ServiceEntity se = new Gson().fromJson(new Gson().toJson(s), ServiceEntity.class);
		// The intent carries the pid, the price string, the service entity and the "confirm"
		// target, all of which must reach the order screen unchanged.
		LoginActivitySimple a = withCode(LoginActivitySimple.getIntent2Me(RuntimeEnvironment.getApplication(), pid(s), "30.00", se, "confirm"),
				(String) u.get("mobile"));
		a.findViewById(R.id.btn_login).performClick();
		waitFor(a::isFinishing);
		assertEquals("欢迎回到新芽闲置", ShadowToast.getTextOfLatestToast());
		// The screen reports success to its caller as well as starting the next screen.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(uid(u), UserManager.getInstance().getUserInfo().getUid());
		Intent confirm = next(a);
		assertEquals(ConfirmServiceOrder.class.getName(), confirm.getComponent().getClassName());
		assertEquals("30.00", confirm.getStringExtra("price"));
		assertEquals("理发", ((ServiceEntity) confirm.getSerializableExtra("se")).getPname());
	}

	@Test
	public void anEmptyOrWrongCodeIsRefused() throws Exception {
		String phone = newPhone();
		LoginActivitySimple a = withCode(new Intent(), phone);
		type(a, R.id.et_code, "");
		a.findViewById(R.id.btn_login).performClick();
		// An empty code is refused locally with no server call, so the toast is checked right
		// away, without waiting.
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		// Prefixing a digit guarantees a code that differs from the one sent.
		type(a, R.id.et_code, "1" + server.accounts.lastCode.get(phone));
		a.findViewById(R.id.btn_login).performClick();
		waitToast("验证码错误");
		assertFalse(a.isFinishing());
		// A failed login must not create a user for the phone.
		assertNull(server.users.byPhone(phone));
	}

	@Test
	public void aMalformedPhoneCanBeCorrected() throws Exception {
		UserManager.getInstance().setUserInfo(null);
		LoginActivitySimple a = open(LoginActivitySimple.class, new Intent());
		// Four digits fail the phone check, and the field stays editable so the number can be
		// retyped.
		type(a, R.id.et_user_phone, "2345");
		a.findViewById(R.id.tv_get_code).performClick();
		waitToast("手机号码格式错误，请重试");
		assertTrue(a.findViewById(R.id.et_user_phone).isEnabled());
		assertTrue(a.findViewById(R.id.et_user_phone).isFocusable());
		String phone = newPhone();
		type(a, R.id.et_user_phone, phone);
		a.findViewById(R.id.tv_get_code).performClick();
		waitToast("验证码正在路上，请稍等");
		// After correction the server holds a code for the new phone.
		assertTrue(server.accounts.lastCode.containsKey(phone));
	}
}
