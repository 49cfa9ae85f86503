/*
 * First registration step: phone number, verification code, password and an optional invite code.
 * Tapping the code label sends the phone number, locks the phone field, keeps the returned
 * identifier and starts a countdown on the label. Next checks the inputs locally, then verifies
 * phone, identifier and code. Only result 1 calls regist(), which creates the account, starts a
 * chat account on a background thread, broadcasts a login, stores the user in UserManager and
 * moves on to step 3. The fields phone, pwd1 and identifier carry state from the click handlers to
 * regist().
 */
package com.pelvenor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.entity.UserEntity;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.GetVerifyCodeRequest;
import com.pelvenor.app.network.api.RegistRequest;
import com.pelvenor.app.network.api.VertifyCodeRequest;
import com.pelvenor.app.util.MD5Util;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivityStep1 extends PPBaseActivity {
	private EditText et_user_phone, et_pwd, et_code, et_invite;
	private TextView tv_read_protocol, tv_get_code;
	private Button btn_next;
	/**
	 * identifier is set only by a successful code response and stays null until then; phone is
	 * reread from the field on each click.
	 */
	private String phone, pwd1, identifier, verify_code, invite;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_regist_phone_code);
		et_user_phone = (EditText) findViewById(R.id.et_user_phone);
		et_user_phone.setText(phone);
		et_code = (EditText) findViewById(R.id.et_code);
		et_pwd = (EditText) findViewById(R.id.et_complete_pwd);
		et_invite = (EditText) findViewById(R.id.et_invite);
		tv_read_protocol = (TextView) findViewById(R.id.tv_read_protocol);
		tv_get_code = (TextView) findViewById(R.id.tv_get_code);
		btn_next = (Button) findViewById(R.id.btn_next);
		tv_get_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showProgressDialog();
				phone = et_user_phone.getText().toString().trim();
				// Keeps the number the code was sent to from being edited; the listener unlocks it
				// only when the response is not a success.
				et_user_phone.setFocusable(false);
				et_user_phone.setEnabled(false);
				GetVerifyCodeRequest request = new GetVerifyCodeRequest(phone,
						0, null, new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								dissmissProgressDialog();
								// 未发出验证码时放开手机号，便于改正后重试
								if (response.optInt("result") != 1) {
									et_user_phone.setFocusableInTouchMode(true);
									et_user_phone.setEnabled(true);
								}
								try {
									// Result codes: 1 sent, 101 bad number format, -1 number
									// already registered; anything else gives a generic failure
									// toast.
									if (response.getInt("result") == 1) {
										identifier = response
												.getString("identifier");
										Toast.makeText(mContext,
												"验证码正在路上，请稍等", 1000).show();
										// Stays disabled until the countdown task re-enables it.
										tv_get_code.setEnabled(false);
										final Timer timer = new Timer();
										TimerTask task = new TimerTask() {
											// Each tick first decrements then shows the value, so
											// the label reads 119 after one second and 0 after 120
											// ticks; the 121st tick cancels the timer and restores
											// the label, about 121 seconds in all.
											int time = 120;

											@Override
											public void run() {
												if (time > 0) {
													time--;
													// TimerTask runs on the Timer's own thread, so view
													// changes are posted to the UI thread; the posted
													// Runnable reads time when it runs.
													tv_get_code
															.post(new Runnable() {
																@Override
																public void run() {
																	tv_get_code
																			.setText(time
																					+ "秒");
																}
															});
												} else {
													timer.cancel();
													tv_get_code
															.post(new Runnable() {
																@Override
																public void run() {
																	tv_get_code
																			.setText("获取验证码");
																	tv_get_code
																			.setEnabled(true);
																}
															});
												}
											}
										};
										// First tick after 1000 ms, then every 1000 ms.
										timer.schedule(task, 1000, 1000);
									} else if (response.getInt("result") == 101) {
										Toast.makeText(mContext,
												"手机号码格式错误，请重试", 1000).show();
									} else if (response.getInt("result") == -1) {
										Toast.makeText(mContext,
												"手机号码已注册，请直接登录", 1000).show();
									} else {
										Toast.makeText(mContext, "注册失败，请重试",
												1000).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
				apiQueue.add(request);
			}
		});

		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				verify_code = et_code.getText().toString().trim();
				phone = et_user_phone.getText().toString().trim();
				pwd1 = et_pwd.getText().toString().trim();
				invite = et_invite.getText().toString().trim();
				// Checks run in order: empty code, empty password, password under 8 characters;
				// e.g. a 7-character password only shows the too-short toast. The phone number is
				// not checked here.
				if (TextUtils.isEmpty(verify_code)) {
					Toast.makeText(mContext, "验证码不能为空", 1000).show();
					dissmissProgressDialog();
				} else if (TextUtils.isEmpty(pwd1)) {
					Toast.makeText(mContext, "请输入密码", 1000).show();
				} else if (pwd1.length() < 8) {
					Toast.makeText(mContext, "密码过短，请输入8位密码", 1000).show();
				} else {
					showProgressDialog();
					// Sends the identifier from the last successful code request, which is null if
					// none succeeded.
					VertifyCodeRequest request = new VertifyCodeRequest(phone,
							identifier, verify_code,
							new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject response) {
									dissmissProgressDialog();
									try {
										if (response.getInt("result") == 1) {
											Toast.makeText(mContext, "验证成功", 100)
													.show();
											// Registration is sent only after the server accepts
											// the code.
											regist();
										} else {
											Toast.makeText(mContext, "验证失败，请重试",
													100).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
					apiQueue.add(request);
				}
			}
		});

		tv_read_protocol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(PPWebView.getIntent2Me(mContext,
						"http://api.service.example/appV3/article.jsp", "用户协议"));
			}
		});

	}

	public static Intent getIntent2Me(Context context, String phone, String pwd) {
		Intent intent = new Intent(context, RegistActivityStep1.class);
		intent.putExtra("phone", phone);
		intent.putExtra("pwd", pwd);
		return intent;
	}

	private void regist() {
		try {
			// A non-empty invite code selects the constructor that also takes the literal 1 and
			// the code; otherwise the shorter one is used. Both pass phone twice.
			if (et_invite.getText().toString().trim().length()>0) {
				RegistRequest registRequest = new RegistRequest(phone, pwd1,
						phone, 1,et_invite.getText().toString().trim(),
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								dissmissProgressDialog();
								Gson gson = new Gson();
								final UserEntity userEntity = gson.fromJson(
										response.toString(), UserEntity.class);
								if (userEntity != null && userEntity.getResult() == 1) {
									Toast.makeText(mContext,
											"注册成功，欢迎来到新芽！", 1000).show();
									// chat account: uid as user name, password derived from uid
									new Thread(new Runnable() {
										public void run() {
											try {
												EMChatManager
														.getInstance()
														.createAccountOnServer(
																userEntity
																		.getUid()
																		+ "",
																MD5Util.MD5(userEntity
																		.getUid()
																		+ "PASSWORD_SALT"));
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}).start();

									// Receivers registered for this action get msg "login" to
									// react to the new sign-in.
									Intent broadIntent = new Intent(
											"android.intent.action.MY_BROADCAST");
									broadIntent.putExtra("msg", "login");
									sendBroadcast(broadIntent);

									// The user is stored before step 3 starts, and finish() keeps
									// Back from returning to this form.
									UserManager.getInstance().setUserInfo(
											userEntity);
									startActivity(new Intent(mContext,
											RegistActivityStep3.class));
									finish();
								} else {
									Toast.makeText(mContext,
											"注册失败，请重试" + userEntity.getResult(),
											1000).show();
								}
							}
						});
				apiQueue.add(registRequest);
			}else {
				// Same success and failure handling as the invite branch, without the invite code.
				RegistRequest registRequest = new RegistRequest(phone, pwd1,
						phone,
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								dissmissProgressDialog();
								Gson gson = new Gson();
								final UserEntity userEntity = gson.fromJson(
										response.toString(), UserEntity.class);
								if (userEntity != null && userEntity.getResult() == 1) {
									Toast.makeText(mContext,
											"注册成功，欢迎来到新芽！", 1000).show();
									// chat account: uid as user name, password derived from uid
									new Thread(new Runnable() {
										public void run() {
											try {
												EMChatManager
														.getInstance()
														.createAccountOnServer(
																userEntity
																		.getUid()
																		+ "",
																MD5Util.MD5(userEntity
																		.getUid()
																		+ "PASSWORD_SALT"));
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}).start();

									Intent broadIntent = new Intent(
											"android.intent.action.MY_BROADCAST");
									broadIntent.putExtra("msg", "login");
									sendBroadcast(broadIntent);

									UserManager.getInstance().setUserInfo(
											userEntity);
									startActivity(new Intent(mContext,
											RegistActivityStep3.class));
									finish();
								} else {
									Toast.makeText(mContext,
											"注册失败，请重试" + userEntity.getResult(),
											1000).show();
								}
							}
						});
				apiQueue.add(registRequest);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
