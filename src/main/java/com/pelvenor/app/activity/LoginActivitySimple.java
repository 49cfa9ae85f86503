/*
 * Runs a phone-number login in two steps: tapping the code link asks the server to send a
 * verification code and keeps the returned identifier, then the login button sends phone,
 * identifier and typed code together. A result of 1 maps the reply onto a UserEntity and branches
 * on its isRegist flag. A new user gets a chat account created on a background thread, while a
 * returning user is logged in to the chat service. Both kinds are stored through UserDao and
 * UserManager, announced by broadcast and bound to a push account. The identifier field carries
 * state from the code request to the login request, and after login the activity may forward to an
 * order screen chosen by the target extra before finishing.
 */
package com.pelvenor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.db.dao.UserDao;
import com.pelvenor.app.entity.ServiceEntity;
import com.pelvenor.app.entity.UserEntity;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.GetVerifyCodeRequest;
import com.pelvenor.app.network.api.LoginSimpleRequest;
import com.pelvenor.app.util.MD5Util;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivitySimple extends PPBaseActivity{
	private EditText et_user_phone;
	private EditText et_code;
	private TextView tv_get_code;
	private Button btn_next;
	/**
	 * Set only when the code request returns result 1; login sends whatever this holds, which is
	 * null if no code was requested.
	 */
	private String identifier;
	private String verify_code;
	private String phone;
	private Button login_old;
	

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_login_simple);
		et_user_phone=(EditText) findViewById(R.id.et_user_phone);
		et_code=(EditText) findViewById(R.id.et_code);
		tv_get_code=(TextView) findViewById(R.id.tv_get_code);
		btn_next=(Button) findViewById(R.id.btn_login);
		login_old=(Button) findViewById(R.id.login_old);
		// Switches to LoginActivity and finishes this screen, so back does not return here.
		login_old.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext,LoginActivity.class));
				finish();
			}
		});
		tv_get_code.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showProgressDialog();
				phone=et_user_phone.getText().toString().trim();
				// Locks the number box while the request runs so the code stays tied to the number
				// sent; the response handler unlocks it only when result is not 1.
				et_user_phone.setFocusable(false);
				et_user_phone.setEnabled(false);
				GetVerifyCodeRequest  request=new GetVerifyCodeRequest(phone, 2, null,new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						dissmissProgressDialog();
						// 未发出验证码时放开手机号，便于改正后重试
						if (response.optInt("result") != 1) {
							et_user_phone.setFocusableInTouchMode(true);
							et_user_phone.setEnabled(true);
						}
						try {
							// getInt throws JSONException when result is missing, while optInt
							// above returned 0, so a reply without result unlocks the box and then
							// ends in the catch.
							if (response.getInt("result")==1) {
								identifier=response.getString("identifier");
								Toast.makeText(mContext, "验证码正在路上，请稍等", Toast.LENGTH_LONG).show();
								// Disabling the link blocks a second request until the countdown
								// ends.
								tv_get_code.setEnabled(false);
								final Timer timer=new Timer();
								TimerTask timerTask=new TimerTask() {

									// Starts at 120 and the task runs every second after a
									// one-second delay, so the label reads 119 after the first
									// tick, reaches 0 on tick 120, and tick 121 cancels the timer
									// and restores the link.
									int time=120;
									@Override
									public void run() {

										if(time>0){
											time--;
											// Timer runs on its own thread, so view updates are
											// posted to the UI thread; the runnable reads time
											// when it runs, which may already be a later value.
											tv_get_code.post(new Runnable() {

												@Override
												public void run() {
													tv_get_code.setText(time+"秒");
												}
											});
										}else{
											timer.cancel();
											tv_get_code.post(new Runnable() {
												
												@Override
												public void run() {
													tv_get_code.setText("获取验证码");
													tv_get_code.setEnabled(true);
												}
											});

										}
									}
								};
								timer.schedule(timerTask, 1000, 1000);
							}else if(response.getInt("result")==101){
								Toast.makeText(mContext, "手机号码格式错误，请重试", Toast.LENGTH_LONG).show();
							}else if(response.getInt("result")==-1){
								Toast.makeText(mContext, "验证太频繁，请10分钟后重试", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}	
					}
				});
				apiQueue.add(request);
			}

		});
		btn_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				verify_code=et_code.getText().toString().trim();
				phone=et_user_phone.getText().toString().trim();
				if (TextUtils.isEmpty(verify_code)) {
					Toast.makeText(mContext, "验证码不能为空", 1000).show();
					dissmissProgressDialog();
					return;
				}
				showProgressDialog();
				// Login pairs the identifier saved from the code response with the typed code.
				final LoginSimpleRequest request=new LoginSimpleRequest(phone, identifier, verify_code, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.e("SimpleLogin", response.toString());
						dissmissProgressDialog();
						try {

							if (response.getInt("result") == 1) {
								Gson gson=new Gson();
								// Gson maps the whole reply onto UserEntity, so the user's fields
								// are read from the top level of the response.
								final UserEntity userEntity=gson.fromJson(response.toString(), UserEntity.class);
								// isRegist 1 is a new user: a chat account is created off the UI
								// thread with the uid as name and an MD5 digest of the uid plus a
								// fixed suffix as password.
								if (userEntity!=null&&userEntity.getIsRegist()==1) {
									Toast.makeText(mContext, "注册成功，欢迎来到新芽闲置！", Toast.LENGTH_LONG).show();
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												EMChatManager.getInstance().createAccountOnServer(userEntity.getUid()+"", MD5Util.MD5(userEntity.getUid()+"SALT_PLACEHOLDER") );
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}).start();
									Intent broadCastIntent = new Intent("android.intent.action.MY_BROADCAST");
									broadCastIntent.putExtra("msg", "login");
									sendBroadcast(broadCastIntent);//发出广播

									// The user is saved and set in UserManager before MiPushClient
									// reads the uid back from UserManager, so this order must
									// stay.
									UserDao.getInstance().insertUser(userEntity);
									UserManager.getInstance().setUserInfo(userEntity);
									MiPushClient.setUserAccount(mContext,UserManager.getInstance().getUserInfo().getUid()+"", null);
								} else if(userEntity!=null&&userEntity.getIsRegist()==0){
									System.out.println(userEntity.toString());
									Toast.makeText(mContext, "欢迎回到新芽闲置", Toast.LENGTH_LONG).show();
									EMChatManager.getInstance().login(response.getInt("uid")+"",MD5Util.MD5(response.getInt("uid")+"SALT_PLACEHOLDER"),new EMCallBack() {//回调
										@Override
										public void onSuccess() {
											try {
												// getString throws if username is absent, which only
												// skips the nickname update.
												EMChatManager.getInstance().updateCurrentUserNick(response.getString("username"));
											} catch (JSONException e) {
												e.printStackTrace();
											}
											runOnUiThread(new Runnable() {
												public void run() {
													EMChatManager.getInstance().loadAllConversations();
													Log.d("main", "登陆聊天服务器成功！");
												}
											});
										}

										@Override
										public void onProgress(int progress, String status) {

										}

										@Override
										public void onError(int code, String message) {
											Log.d("main", "登陆聊天服务器失败！");
										}
									});

									UserDao.getInstance().insertUser(userEntity);
									UserManager.getInstance().setUserInfo(userEntity);

									Intent broadCastIntent = new Intent("android.intent.action.MY_BROADCAST");
									broadCastIntent.putExtra("msg", "login");
									sendBroadcast(broadCastIntent);//发出广播

									MiPushClient.setUserAccount(mContext,UserManager.getInstance().getUserInfo().getUid()+"", null);

									// Only this branch sets RESULT_OK for a caller waiting on a
									// result; the new-user branch leaves it unset.
									setResult(RESULT_OK);
								}else{
									Toast.makeText(mContext, "登录失败", 1000).show();
									return;
								}
								// target confirm reopens the service order with the pid, price and
								// se extras stored by getIntent2Me; target cart opens the cart
								// order; no target just finishes.
								if (getIntent().getStringExtra("target")!=null&&getIntent().getStringExtra("target").equals("confirm")) {
									startActivity(ConfirmServiceOrder.getIntent2Me(mContext, getIntent().getIntExtra("pid", 0), getIntent().getStringExtra("price"), (ServiceEntity) getIntent().getExtras().get("se")));
								}else if (getIntent().getStringExtra("target")!=null&&getIntent().getStringExtra("target").equals("cart")) {
									startActivity(new Intent(mContext,ConfirmCartOrder.class));
								}
								finish();
							} else if (response.getInt("result") == 101) {
								Toast.makeText(mContext, "手机号错误", Toast.LENGTH_LONG).show();
							} else if (response.getInt("result") == 102) {
								Toast.makeText(mContext, "验证码错误", Toast.LENGTH_LONG).show();
							} else if (response.getInt("result") == 103) {
								Toast.makeText(mContext, "验证码已过期", Toast.LENGTH_LONG).show();
							}else{
								Toast.makeText(mContext, "验证失败，请重试", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				apiQueue.add(request);
			}
		});
	}
	/**
	 * Builds the intent whose extras the confirm branch reads back after login; putExtra accepts
	 * se only because ServiceEntity is Serializable or Parcelable.
	 */
	public static Intent getIntent2Me(Context context,int pid,String price,ServiceEntity se,String target){  
		Intent intent=new Intent(context, LoginActivitySimple.class);
		intent.putExtra("pid", pid);
		intent.putExtra("price", price);
		intent.putExtra("se", se);
		intent.putExtra("target", target);
		return intent;  
	}  


}
