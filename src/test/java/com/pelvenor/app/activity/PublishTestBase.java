/*
 * Helpers shared by the publishing tests, on top of AppTestBase. A @Before empties the forms'
 * static drafts and installs a location fix. login creates a fresh user with a verification level
 * and points, and picture builds a gallery-style result. answer and addRow answer activities
 * started for result, and send sends one Volley request and waits for its answer. Tests call
 * login, then open a screen, then drive it; answer and addRow each consume the next
 * started-for-result intent, so each must follow the click that started one.
 */
package com.pelvenor.app.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.model.LatLng;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.pelvenor.app.AppTestBase;
import com.pelvenor.app.R;
import com.pelvenor.app.fragment.MapFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import javax.imageio.ImageIO;

/** Users, the location fix and the publishing screens as the app opens them. */
public abstract class PublishTestBase extends AppTestBase {

	/** The publishing forms keep their drafts in statics: each test starts from empty ones. */
	@Before
	public void emptyForms() throws Exception {
		// Each draft field goes back to the value an untouched form holds, or to null where tests
		// expect it unset.
		AddServiceActivity.title = "";
		AddServiceActivity.serviceCategory = -1;
		AddServiceActivity.serviceCategoryStr = "";
		AddServiceActivity.servicePrice = 0;
		AddServiceActivity.serviceUnit = "";
		AddServiceActivity.mainAddr = null;
		AddServiceActivity.addrBackList = new ArrayList<>();
		AddServiceActivity.availableTime = new ArrayList<>();
		AddServiceActivity.memList = null;
		AddServiceActivity.redP = AddServiceActivity.redM = 0;
		AddServiceActivity.discountTime = 0;
		AddEventActivity.positon = null;
		AddEventActivity.startTime = AddEventActivity.finishTime = null;
		AddEventActivity.upLoadbannerImgUrl = null;
		AddEventActivity.eventTypeSelected = null;
		AddEventActivity.redP = AddEventActivity.redM = 0;
		AddEventActivity.themTitle = "";
		PublishActiveActivity.memList = null;
		// Runs last, so every test starts with a fix already in place.
		located();
	}

	/** The device's location fix, as MainActivity and the map tab keep it. */
	protected static void located() throws Exception {
		final AMapLocation[] fix = new AMapLocation[1];
		AMapLocationClient client = new AMapLocationClient(RuntimeEnvironment.getApplication());
		client.setLocationListener(new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation location) {
				// Called back asynchronously; the one-slot array lets the anonymous listener hand
				// the fix out.
				fix[0] = location;
			}
		});
		client.startLocation();
		waitFor(() -> fix[0] != null);
		// Both screens read the same fix from their statics, and alocation keeps it as a LatLng.
		MainActivity.aLocation = MapFragment.aLocation = fix[0];
		MainActivity.alocation = new LatLng(fix[0].getLatitude(), fix[0].getLongitude());
	}

	/** A new user logged in on the device, with person verification 0/1 and points; returns the uid. */
	protected static int login(int personStatus, int points) {
		// nanoTime % 1000 gives a name suffix from 0 to 999.
		Map<String, Object> u = user("小芽" + (System.nanoTime() % 1000));
		int uid = uid(u);
		// Set before the login answer is built from u, so the session carries this verification
		// level.
		u.put("personStatus", personStatus);
		// Zero points add nothing to the wallet.
		if (points > 0) {
			server.wallet.addPoints(uid, points, "测试");
		}
		login(server.users.answer(u));
		return uid;
	}

	/** Clicks the latest dialog's button of the given id (MyAlertDialog / MyInfoDialog). */
	protected static void dialogButton(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** A small picture file, as the gallery hands one back. */
	protected static Intent picture() throws Exception {
		File png = File.createTempFile("pic", ".png", RuntimeEnvironment.getApplication().getCacheDir());
		// A blank 40x30 RGB image written as PNG, so decoders get a real picture file.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		return new Intent().setData(Uri.fromFile(png));
	}

	/** Answers the screen's last started-for-result activity with a result. */
	protected static void answer(Activity a, int resultCode, Intent data) {
		// Takes the next queued request, so it is called once per started activity, in order.
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(asked.intent, resultCode, data);
	}

	/** Opens the text-and-image editor the screen asked for, fills it and hands its result back. */
	protected static void addRow(Activity a, int addId, String words, boolean withPicture) throws Exception {
		click(a, addId);
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		// Opened with the exact intent the screen sent, so its extras reach the editor.
		AddOwnerSayActivity say = open(AddOwnerSayActivity.class, asked.intent);
		if (withPicture) {
			click(say, R.id.add_ownersay_img);
			answer(say, Activity.RESULT_OK, picture());
		}
		type(say, R.id.add_ownersay_string, words);
		click(say, R.id.ownersay_submit);
		// The result is read only after the editor finishes, since its submit may upload first.
		waitFor(() -> say.isFinishing());
		// Forwards the editor's result code and intent to the calling screen.
		shadowOf(a).receiveResult(asked.intent, shadowOf(say).getResultCode(), shadowOf(say).getResultIntent());
	}

	/** Makes a request that answers to the given listener. */
	protected interface RequestBuilder {
		Request<JSONObject> make(Response.Listener<JSONObject> l) throws Exception;
	}

	/** Sends the one request straight to the server, as the screens do, and returns its answer. */
	protected static JSONObject send(RequestBuilder build) throws Exception {
		JSONObject[] got = new JSONObject[1];
		// A new queue for each call; the listener stores the answer for the wait below.
		Volley.newRequestQueue(RuntimeEnvironment.getApplication()).add(build.make(r -> got[0] = r));
		waitFor(() -> got[0] != null);
		return got[0];
	}

	protected static int points(int uid) {
		// Read as Number, so any numeric type the wallet stores converts to int.
		return ((Number) server.wallet.account(uid).get("points")).intValue();
	}
}
