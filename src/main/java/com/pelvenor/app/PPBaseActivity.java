package com.pelvenor.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.pelvenor.app.view.StyleProgressDialog;

public class PPBaseActivity extends FragmentActivity {

	protected Context mContext;
	protected RequestQueue apiQueue;
	protected String TAG = getClass().getSimpleName();
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		apiQueue = Volley.newRequestQueue(getApplicationContext());
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		dissmissProgressDialog();
		apiQueue.cancelAll(TAG);
		super.onDestroy();
	}

	public void showProgressDialog() {
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = StyleProgressDialog.showLoadingDialog("加载中...", this);
			progressDialog.show();
		}
	}

	public void dissmissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
