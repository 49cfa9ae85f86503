/*
 * Reports whether the active network is connected, using the application context so callers need
 * not pass one. A missing connectivity service and a missing active network both count as offline.
 */
package com.pelvenor.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelvenor.app.PPApplication;

public class NetWorkState {

	public static boolean isConnectingToInternet() {
		ConnectivityManager cm = (ConnectivityManager) PPApplication.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
