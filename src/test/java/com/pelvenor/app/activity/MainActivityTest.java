/*
 * Checks that starting the main screen resolves the location and the city and fetches the box
 * minimum; the statics are reset first so the wait sees fresh values, not a previous test's.
 */
package com.pelvenor.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.pelvenor.app.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

	@Test
	public void startLocatesAndFetchesTheBoxMinimum() throws Exception {
		MainActivity.discountNum = 0;
		MainActivity.city = null;
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> MainActivity.discountNum == 5 && MainActivity.city != null);
		assertEquals("杭州市", MainActivity.city);
		assertNotNull(MainActivity.alocation);
		assertEquals(MainActivity.aLocation.getLatitude(), MainActivity.alocation.latitude, 0);
	}
}
