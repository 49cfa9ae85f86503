/*
 * Drives the picture-story publishing screen PublishDreamShow and checks what the fake server
 * stored. Each test logs in a fresh user and opens the screen. It adds pictures through add, which
 * returns the intent the screen started so the test can answer it with a gallery or camera result.
 * It then taps send and waits for the outcome toast. Records are read from server.events.shows and
 * server.files, and the expected latitude comes from the location fix PublishTestBase installs
 * before every test.
 */
package com.pelvenor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.pelvenor.app.R;
import com.pelvenor.app.fragment.MapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PublishDreamShowTest extends PublishTestBase {

	/** Taps the add button and picks the chooser's item (0 camera, 1 gallery). */
	private static ShadowActivity.IntentForResult add(PublishDreamShow a, int item) {
		click(a, R.id.addImg);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
		// Must run after the item click, since it takes the next queued started-for-result intent,
		// the one the chosen item has just started.
		return shadowOf(a).getNextStartedActivityForResult();
	}

	@Test
	public void textAndPicturesFromGalleryAndCameraArePublished() throws Exception {
		int uid = login(0, 0);
		PublishDreamShow a = open(PublishDreamShow.class);
		// Sending with neither text nor a picture is refused with the empty-content toast.
		click(a, R.id.tv_send);
		waitToast("内容不能为空");

		ShadowActivity.IntentForResult gallery = add(a, 1);
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, picture());
		// Set just before the camera item is chosen, so the screen sees mounted external storage
		// when it starts the capture.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowActivity.IntentForResult camera = add(a, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Bitmap shot = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		// The camera answer carries a 30x20 bitmap in the data extra rather than a URI.
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		// One child per added picture: gallery plus camera makes 2.
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.imgGroup)).getChildCount());

		// The spaces around the text are typed on purpose, because the stored title is expected
		// trimmed.
		type(a, R.id.edit_contenx, "  湖边的日落  ");
		click(a, R.id.tv_send);
		waitToast("发布成功！");
		assertTrue(a.isFinishing());
		// Takes the last value the map's iteration yields and treats it as the show just
		// published.
		Map<String, Object> show = server.events.shows.values().stream().reduce((earlier, later) -> later).get();
		assertEquals(uid, show.get("uid"));
		assertEquals("湖边的日落", show.get("title"));
		String[] imgs = ((String) show.get("imgsrc")).split(",");
		assertEquals(2, imgs.length);
		// Strips the server prefix from the second URL to look up the stored bytes, showing that
		// the camera bitmap was uploaded as a file.
		assertTrue(server.files.get(imgs[1].substring("http://api.app.example".length())).length > 0);
		assertEquals(fixLatitude(), Double.parseDouble((String) show.get("latitude")), 1e-9);
	}

	@Test
	public void refusedOrFailedUploadEndsTheWaitWithAMessage() throws Exception {
		Map<String, Object> stranger = new HashMap<String, Object>();
		stranger.put("uid", 99999999);
		// This uid belongs to no user created through login, so the send is refused.
		login(stranger);
		PublishDreamShow a = open(PublishDreamShow.class);
		shadowOf(a).receiveResult(add(a, 1).intent, Activity.RESULT_OK, picture());
		click(a, R.id.tv_send);
		waitToast("提交失败");
		// The progress dialog must be dismissed on refusal instead of staying up.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		login(0, 0);
		// Clears the first failure toast so that only the offline attempt can satisfy the next
		// wait.
		ShadowToast.reset();
		offline(() -> {
			click(a, R.id.tv_send);
			waitToast("提交失败");
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A failed send keeps the screen open with its draft.
		assertFalse(a.isFinishing());
	}

	private static double fixLatitude() {
		return MapFragment.aLocation.getLatitude();
	}

	@Test
	public void textAloneIsPublishedWithoutUpload() throws Exception {
		login(0, 0);
		// Counted up front to show that a text-only show uploads no file.
		int before = server.files.size();
		PublishDreamShow a = open(PublishDreamShow.class);
		type(a, R.id.edit_contenx, "只有文字");
		offline(() -> {
			click(a, R.id.tv_send);
			// Offline, text alone gives its own error toast, not the submit-failure one.
			waitToast("发布出错，请稍后重试");
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		click(a, R.id.tv_send);
		waitToast("发布成功！");
		// An empty imgsrc string marks a show without pictures.
		assertEquals("", server.events.shows.values().stream().reduce((earlier, later) -> later).get().get("imgsrc"));
		assertEquals(before, server.files.size());
	}
}
