/*
 * Robolectric tests of the add-new screen: adding an event is open to anyone, while adding a
 * service needs a logged-in user whose verification status the screen loads from the test server.
 * The first test goes through the logged-out, unverified and verified states in that order on one
 * controller, so the reload on resume can be seen. The second test sends the status request
 * directly.
 */
package com.pelvenor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.pelvenor.app.R;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.VertifyStatusRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AddNewActivityTest extends PublishTestBase {

	@Test
	public void eventForAnyoneServiceForTheVerifiedLoginOtherwise() throws Exception {
		UserManager.getInstance().setUserInfo(null);
		AddNewActivity a = open(AddNewActivity.class);
		click(a, R.id.add_event_btn);
		started(a, AddEventActivity.class);
		click(a, R.id.add_service_btn);
		started(a, LoginActivity.class);

		int uid = login(0, 0);
		ActivityController<AddNewActivity> c = Robolectric.buildActivity(AddNewActivity.class).setup();
		AddNewActivity b = c.get();
		// Waiting for the loading dialog to close makes sure the status answer has arrived before
		// the button is tapped.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		click(b, R.id.add_service_btn);
		// With storeStatus still 0 the tap starts nothing and shows a dialog. Only its positive
		// button leads to the verification screen.
		assertNull(shadowOf(b).getNextStartedActivity());
		dialogButton(R.id.dialog_positive);
		started(b, MyIdentifyActivity.class);

		// the status is read again on return from the verification screen
		server.users.get(uid).put("storeStatus", 1);
		c.pause().resume();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		click(b, R.id.add_service_btn);
		started(b, AddServiceActivity.class);
	}

	@Test
	public void statusOfOneKindAndUnknownUser() throws Exception {
		int uid = login(2, 0);
		// -5 is used as a uid the test server does not have, so the second answer carries a
		// message instead of a status.
		JSONObject[] got = { send(l -> new VertifyStatusRequest(uid, "person", l)), send(l -> new VertifyStatusRequest(-5, l)) };
		assertEquals(2, got[0].getInt("status"));
		assertEquals(0, got[0].getInt("storeStatus"));
		assertEquals("用户不存在", got[1].getString("message"));
	}
}
