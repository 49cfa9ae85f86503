/*
 * Base for fragments that mirrors the activity base: a Volley queue built once, on first attach,
 * from the application context, plus one loading dialog that shows only while the fragment has a
 * host activity.
 */
package com.pelvenor.app;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.pelvenor.app.view.StyleProgressDialog;

public class PPBaseFragment extends Fragment {

	protected RequestQueue apiQueue;
	protected String TAG = getClass().getSimpleName();
	private Dialog progressDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (apiQueue == null) {
			apiQueue = Volley.newRequestQueue(activity.getApplicationContext());
		}
	}

	public void showProgressDialog() {
		// Skipped while detached, since the dialog needs a host activity.
		if (getActivity() != null && (progressDialog == null || !progressDialog.isShowing())) {
			progressDialog = StyleProgressDialog.createLoadingDialog("加载中...", getActivity());
			progressDialog.show();
		}
	}

	public void dissmissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
