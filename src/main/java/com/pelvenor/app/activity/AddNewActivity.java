/*
 * Offers two choices, adding an event or adding a service, and closes when the close icon is
 * tapped. Each time the screen resumes, it asks the server for the user's person and store
 * verification status and keeps both numbers in fields. The service button reads those fields. It
 * sends a logged-out user to login, an unverified user to a prompt offering verification, and
 * anyone else to the add-service screen. Adding an event needs neither login nor verification.
 */
package com.pelvenor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.VertifyStatusRequest;
import com.pelvenor.app.widget.MyAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNewActivity extends PPBaseActivity {

	LinearLayout addService;
	LinearLayout addEvent;
	ImageView ivClose;
	VertifyStatusRequest vq;
	/**
	 * Verification codes from the last successful status reply, where 1 counts as verified. Both
	 * start at 0, so until a reply arrives the service button treats the user as unverified.
	 */
	int personVertify;
	int storeVertify = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_new);
		System.out.println("oncreate");
		
		addService = (LinearLayout) findViewById(R.id.add_service_btn);
		addEvent = (LinearLayout) findViewById(R.id.add_event_btn);
		ivClose = (ImageView) findViewById(R.id.iv_close);

		addEvent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddNewActivity.this, AddEventActivity.class);
				startActivity(intent);
			}
		});
		ivClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					AddNewActivity.this.finish();

			}
		});

		addService.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Login is checked first, so a logged-out user goes to the login screen without
				// the two status fields being read.
				if (UserManager.getInstance().isLogin()) {

					// Either status equal to 1 is enough: personStatus 0 with storeStatus 1 still
					// opens the add-service screen.
					if (personVertify != 1 && storeVertify != 1) {
						final MyAlertDialog ad = new MyAlertDialog(mContext);
						ad.setTitle("您尚未通过认证，无法发布服务，是否前往认证？");
						ad.setPositiveButton("去认证", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								ad.dismiss();
								startActivity(new Intent(mContext, MyIdentifyActivity.class));
							}
						});
						ad.setNegativeButton("取消", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								ad.dismiss();
							}
						});
					} else {

						Intent intent = new Intent(AddNewActivity.this, AddServiceActivity.class);
						startActivity(intent);
					}
				} else {
					startActivity(new Intent(mContext, LoginActivity.class));
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only at creation, so coming back from the verification or
		// login screen refreshes both status fields before the next tap.
		checkVertify();
	}

	public void checkVertify() {
		System.out.println("check");
		try {
			showProgressDialog();
			vq = new VertifyStatusRequest(UserManager.getInstance().getUserInfo().getUid(),

			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject jo) {
					try {
						// Only a result of 1 updates the statuses; any other result keeps the
						// earlier values and shows the server's message.
						if (jo.getInt("result") == 1) {
							personVertify = jo.getInt("personStatus");
							storeVertify = jo.getInt("storeStatus");

							System.out.println(personVertify + "---" + storeVertify);
						} else {
							Toast.makeText(mContext, jo.getString("message"), Toast.LENGTH_LONG).show();
						}
						dissmissProgressDialog();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			apiQueue.add(vq);
		} catch (Exception e) {
			e.printStackTrace();
			dissmissProgressDialog();
		}
	}

}
