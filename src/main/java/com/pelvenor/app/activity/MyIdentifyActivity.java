/*
 * Hosts the personal-verification and store-verification forms as two fragments in one
 * FrameLayout, switched by a radio group. The status values pv and sv come from the intent first
 * and are then refreshed from the server through statusHandler. Each response relabels its tab and
 * calls showStatus on its fragment. Picked images come back through onActivityResult, which
 * compresses and uploads them. The returned URL is saved in the static field that matches
 * `selected`, and a message goes to the handler registered with myPicHandler or shopHandler. The
 * image URLs, `selected`, pv, sv and addressView are static and shared by every instance.
 */
package com.pelvenor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.PPBaseFragment;
import com.pelvenor.app.R;
import com.pelvenor.app.fragment.IdentifyPersonalFragment;
import com.pelvenor.app.fragment.IdentifyShopFragment;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.IdentifyStatusRequest;
import com.pelvenor.app.network.api.UploadActivityImgRequest;
import com.pelvenor.app.util.BitmapUtil;
import com.pelvenor.app.util.TakePictureUtil;
import com.pelvenor.app.view.AddressSelectVIew;

import java.io.File;

import org.json.JSONObject;

public class MyIdentifyActivity extends PPBaseActivity {
	RadioButton identify_personal_btn;
	RadioButton identify_shop_btn;
	public IdentifyPersonalFragment ipFragment;
	public IdentifyShopFragment isFragment;
	public ViewPager container = null;
	private FrameLayout SV_identify_content;
	private RadioGroup tabRadioGroup;
	public static String frontImgUrl;
	public static String backImgUrl;
	public static String realImgUrl;
	public static String licenceImgUrl;
	public static String authorIdImgUrl;
	public FragmentManager fm;
	public FragmentTransaction ft;
	public static int selected;
	public Handler pHandler;
	public Handler shopHandler;
	public static AddressSelectVIew addressView;
	/**
	 * Status codes as the labels use them: 1 is verified, 2 is under review, and any other value
	 * is unverified; pv follows the same codes for personal verification.
	 */
	public static int sv;// 店铺认证状态
	public static int pv;

	public Handler statusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final int what = msg.what;
			// what 0 asks for the "person" status and any other value asks for "store"; the uid
			// comes from the signed-in user.
			IdentifyStatusRequest isr = new IdentifyStatusRequest(UserManager.getInstance()
					.getUserInfo().getUid(), msg.what == 0 ? "person" : "store",
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {

							// 服务器的状态更新标签和对应的表单
							if (response.optInt("result") == 1 && what == 0) {
								pv = response.optInt("status");
								identify_personal_btn.setText(pv == 1 ? "已实名认证" : pv == 2 ? "实名认证中" : "实名认证");
								ipFragment.showStatus();
							} else if (response.optInt("result") == 1) {
								sv = response.optInt("status");
								identify_shop_btn.setText(sv == 1 ? "已店铺认证" : sv == 2 ? "店铺认证中" : "店铺认证");
								isFragment.showStatus();
							}
						}
					});
			apiQueue.add(isr);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identify);
		// The intent values label the tabs at once; the two status messages that follow init
		// replace them with the server's values.
		sv = getIntent().getIntExtra("sv", 0);
		pv = getIntent().getIntExtra("pv", 0);
		init();
		statusHandler.sendEmptyMessage(0);
		statusHandler.sendEmptyMessage(1);
	}

	private void init() {
		fm = getSupportFragmentManager();
		ft = fm.beginTransaction();
		tabRadioGroup = (RadioGroup) findViewById(R.id.identify_radio);
		identify_personal_btn = (RadioButton) findViewById(R.id.identify_personal_btn);
		identify_shop_btn = (RadioButton) findViewById(R.id.identify_shop_btn);
		// Only codes 1 and 2 change a tab label; other values keep the layout's text.
		if (pv == 1) {
			identify_personal_btn.setText("已实名认证");
		} else if (pv == 2) {
			identify_personal_btn.setText("实名认证中");
		}
		if (sv == 1) {
			identify_shop_btn.setText("已店铺认证");
		} else if (sv == 2) {
			identify_shop_btn.setText("店铺认证中");
		}

		SV_identify_content = (FrameLayout) findViewById(R.id.SV_identify_content);
		ipFragment = new IdentifyPersonalFragment();
		isFragment = new IdentifyShopFragment();
		// 首次使用
		ft.add(R.id.SV_identify_content, ipFragment);
		ft.attach(ipFragment);
		ft.commit();

		tabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.identify_personal_btn) {
					// 跳个人信息fragment
					switchContent(isFragment, ipFragment,1);
				} else if (checkedId == R.id.identify_shop_btn) {
					// 跳店铺信息fragment
					if (pv != 1) {
						tabRadioGroup.check(R.id.identify_personal_btn);
						Toast.makeText(mContext, "尚未实名认证通过", Toast.LENGTH_LONG)
								.show();
					} else {
						switchContent(ipFragment, isFragment,2);
					}
				}
			}
		});
	}

	/**
	 * 添加或者显示碎片
	 * @param from
	 * @param to
	 * @param type 1-从左滑入  其他-从右滑入
	 */
	public void switchContent(PPBaseFragment from, PPBaseFragment to,int type) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// type 1 slides the new fragment in from the left and the old one out to the right; any
		// other type uses the opposite direction.
		transaction.setCustomAnimations((type==1)?android.R.anim.slide_in_left:R.anim.slide_in_right,(type==1)?android.R.anim.slide_out_right:R.anim.slide_out_left);
		// Adds the target on its first use, otherwise only shows it, so each fragment is added at
		// most once and keeps its state while hidden.
		if (!to.isAdded()) {
			transaction.hide(from).add(R.id.SV_identify_content, to).show(to).commit();
		} else {
			transaction.hide(from).show(to).commit();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Uri uri = data.getData();
			String scheme = uri.getScheme();
			File imgFile = null;
			// 按 scheme 取得图片路径并压缩
			if (scheme.equalsIgnoreCase("file")) {
				String path = uri.getPath();
				imgFile = BitmapUtil.compressFile(path);
			} else {
				if (scheme.equals("content")) {
					String fileStr = TakePictureUtil.getImageFilePathName(
							uri, this);
					if (fileStr != null) {
						imgFile = BitmapUtil.compressFile(fileStr);
					}
				}
			}
			showProgressDialog();
			new UploadActivityImgRequest(UserManager
					.getInstance().getUserInfo().getUid(), imgFile,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(final JSONObject response) {
							dissmissProgressDialog();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										System.out.println(requestCode+"--"+resultCode);
										if (response == null) {
											Toast.makeText(
													mContext,
													"上传失败，请重试",
													Toast.LENGTH_LONG).show();
										} else if (response.getInt("result") == 1) {
											if (response.getString("imgsrc")
													.trim().equals("") == true) {
												Toast.makeText(
														mContext,
														"上传失败，请重试",
														Toast.LENGTH_LONG)
														.show();
											} else if (selected == 1001) {
												frontImgUrl = response
														.getString("imgsrc");
												pHandler.sendEmptyMessage(1);
											} else if (selected == 1002) {
												backImgUrl = response
														.getString("imgsrc");
												pHandler.sendEmptyMessage(2);
											} else if (selected == 1003) {
												realImgUrl = response
														.getString("imgsrc");
												pHandler.sendEmptyMessage(3);
											} else if (selected == 1004) {
												licenceImgUrl = response
														.getString("imgsrc");
												shopHandler.sendEmptyMessage(1);
											} else if (selected == 1005) {
												authorIdImgUrl = response
														.getString("imgsrc");
												shopHandler.sendEmptyMessage(2);
											}
										} else {
											// 上传失败（含网络错误）时提示
											Toast.makeText(
													mContext,
													"上传失败，请重试",
													Toast.LENGTH_LONG).show();
										}
									} catch (Exception e) {
										Toast.makeText(mContext,
												"提交失败", Toast.LENGTH_LONG)
												.show();
									}
								}
							});
						}
					}, null);
		}
	}

	public void myPicHandler(Handler handler) {
		this.pHandler = handler;
	}

	public void shopHandler(Handler handler) {
		this.shopHandler = handler;
	}

	@Override
	public void onBackPressed() {
		if (null != addressView && addressView.isShowing()) {
			addressView.dismiss();
		} else
			super.onBackPressed();
	}
	/**
	 * Builds the launching intent; onCreate reads the "sv" and "pv" extras that it sets as the
	 * initial statuses.
	 */
	public static Intent getIntent2Me(Context mContext, int sv, int pv) {
		Intent intent = new Intent(mContext, MyIdentifyActivity.class);
		intent.putExtra("sv", sv);
		intent.putExtra("pv", pv);
		return intent;
	}
}
