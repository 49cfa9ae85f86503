/*
 * Collects a shop name, owner name and phone number plus an ordered list of content items, each
 * with an image URL and text, and submits them as a shop certification request. Items are edited
 * in AddOwnerSayActivity: request code 0 adds one through addItem, and request code 2 updates one
 * by index. dataList and the children of contentL are kept in the same order, so an index names
 * the same item in both; delete, move up and move down change both together. invalidate checks the
 * fields, builds an HTML body from the items, double URL-encodes it and hands everything to
 * postServer.
 */
package com.pelvenor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.ShopMsgToAuth;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行家认证,申请开店申请动态页面
 */
public class ShopIdentifyActivity extends PPBaseActivity {
	private LinearLayout contentL;
	private ScrollView scrollView;
	/**
	 * Each entry holds "img" (a URL string, possibly empty), "text" (the item's EditText) and
	 * "imgV" (its ImageView), at the same position as its view in contentL.
	 */
	private LinkedList<HashMap<String, Object>> dataList = new LinkedList<HashMap<String, Object>>();
	private EditText shopNameET, shopOwnNameET, shopOwnPhoneET;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_identify);
		contentL = (LinearLayout) findViewById(R.id.desc_content);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		shopNameET = (EditText) findViewById(R.id.et_shop_name);
		shopOwnNameET = (EditText) findViewById(R.id.et_owner_name);
		shopOwnPhoneET = (EditText) findViewById(R.id.et_shop_phone);
	}

	/**
	 * 添加内容,提交申请的点击事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.identify_submit:// 提交申请
			invalidate();
			break;

		case R.id.addcontent:// 添加动态内容项
			Intent intent = new Intent(this, AddOwnerSayActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.addimg_button:// 添加各item动态 内容，带回调方法
			Intent intent_ = new Intent(this, AddOwnerSayActivity.class);
			/** 加入需要更改的位置的数据值，回调使用 */
			intent_.putExtra("index",
					contentL.indexOfChild((View) v.getParent().getParent()));
			intent_.putExtra(
					"text",
					((EditText) dataList.get(
							contentL.indexOfChild((View) v.getParent()
									.getParent())).get("text")).getText()
							.toString());
			startActivityForResult(intent_, 2);
			break;
		case R.id.delet_con:// 删除
			// The delete, up and down buttons sit one level deeper, so three getParent calls are
			// needed to reach the row.
			int index_t0 = contentL.indexOfChild((View) v.getParent()
					.getParent().getParent());
			dataList.remove(index_t0);
			contentL.removeViewAt(index_t0);
			break;
		case R.id.up_con:/** 向上移动 */
			int index_t1 = contentL.indexOfChild((View) v.getParent()
					.getParent().getParent());
			// The first item cannot move up. For example, moving index 2 up takes entry 2 out and
			// reinserts it at 1 in both the list and the layout.
			if (index_t1 != 0) {
				HashMap<String, Object> h_t_1 = dataList.remove(index_t1);
				dataList.add(index_t1 - 1, h_t_1);

				View view_tt_1 = contentL.getChildAt(index_t1);
				contentL.removeView(view_tt_1);
				contentL.addView(view_tt_1, index_t1 - 1);
			}
			break;
		case R.id.down_con:/** 向下移动 */
			int index_t2 = contentL.indexOfChild((View) v.getParent()
					.getParent().getParent());
			// The last item cannot move down.
			if (index_t2 != (dataList.size() - 1)) {
				HashMap<String, Object> h_t_2 = dataList.remove(index_t2);
				dataList.add(index_t2 + 1, h_t_2);
				View view_tt = contentL.getChildAt(index_t2);
				contentL.removeView(view_tt);
				contentL.addView(view_tt, index_t2 + 1);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 2) {/** 回调，修改数据 */
			// The returned index selects the item to update; the text is always replaced, but an
			// empty image URL keeps the previous one.
			int index = data.getIntExtra("index", -1);
			String imgurl = data.getStringExtra("img");
			String text = data.getStringExtra("text");
			if (imgurl.length() > 0) dataList.get(index).put("img", imgurl);
			TextView tv_tem = (TextView) dataList.get(index).get("text");
			ImageView im_tem = (ImageView) dataList.get(index).get("imgV");
			tv_tem.setText(text);
			if (imgurl.length() > 0) {
				((RelativeLayout) im_tem.getParent()).getChildAt(1)
						.setVisibility(View.GONE);
				im_tem.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(imgurl.toString(),
						im_tem);
			}
		} else if (resultCode == RESULT_OK) {/** 新增数据 */
			// A new item is appended at the end of both the list and the layout.
			HashMap<String, String> map_tem = new HashMap<String, String>();
			map_tem.put("img", data.getStringExtra("img"));
			map_tem.put("text", data.getStringExtra("text"));

			addItem(map_tem);
		}

	}

	/**
	 * 向动态内容中添加新的内容item
	 */
	private void addItem(HashMap<String, String> map_tem) {
		View v = getLayoutInflater().inflate(
				R.layout.activity_shop_indentify_content_item, null, false);

		ImageView imV = (ImageView) v.findViewById(R.id.content_img);
		View addView = v.findViewById(R.id.addimg_button);
		EditText tv = (EditText) v.findViewById(R.id.mydesc);

		HashMap<String, Object> mapObj = new HashMap<String, Object>();
		mapObj.put("img", map_tem.get("img"));
		mapObj.put("text", tv);
		mapObj.put("imgV", imV);
		dataList.add(mapObj);
		// With no image URL, the add-image button is shown in place of the image.
		if (map_tem.get("img").length() <= 0) {
			imV.setVisibility(View.GONE);
			addView.setVisibility(View.VISIBLE);
		} else {
			imV.setVisibility(View.VISIBLE);
			addView.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(map_tem.get("img"), imV);
		}

		tv.setText(map_tem.get("text"));
		contentL.addView(v);

		// The scroll is posted so it runs after the new child is laid out, which lets fullScroll
		// reach the real bottom.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	/** 将界面数据写入list */
	@SuppressWarnings("unused")
	private void forechToList() {

		for (int i = 0; i < contentL.getChildCount(); i++) {
			View view_t = contentL.getChildAt(i).findViewWithTag("2");
			List<Object> listTem = (List<Object>) ((RelativeLayout) view_t
					.getParent()).getChildAt(1).getTag();
			TextView view = (TextView) listTem.get(1);
			ImageView view1 = (ImageView) listTem.get(2);
			HashMap<String, String> map_tem = new HashMap<String, String>();
			map_tem.clear();
		}
	}

	/**
	 * 整理数据,检测数据完整性
	 */
	private void invalidate() {
		String shopName = shopNameET.getText().toString(), shopOwnName = shopOwnNameET
				.getText().toString(), shopPhone = shopOwnPhoneET.getText()
				.toString();
		// All three fields must be non-blank after trimming, and the trimmed phone must be exactly
		// 11 characters long.
		if (shopName.trim().length() > 0 && shopOwnName.trim().length() > 0
				&& shopPhone.trim().length() > 0) {
			if (shopPhone.trim().length() != 11) {
				Toast.makeText(mContext, "请填写正确的手机号码", Toast.LENGTH_LONG)
						.show();
				return;
			}
		} else {
			Toast.makeText(mContext, "请将信息填写完整", Toast.LENGTH_LONG).show();
			return;
		}
		// 整理正文数据
		if (dataList.size() > 0) {
			// Each item adds an img tag when its URL is non-empty, then a div with its trimmed
			// text when that is non-empty. For example, URL u and text "hi" give <img
			// src="u"/><div>hi</div>. An item with neither adds nothing.
			String htmlT = "";
			for (int i = 0; i < dataList.size(); i++) {
				HashMap<String, Object> htO = dataList.get(i);
				if (htO.get("img").toString().length() > 0) {
					htmlT += "<img src=\"" + htO.get("img").toString() + "\"/>";
				}
				if (((EditText) htO.get("text")).getText().toString().trim()
						.length() > 0) {
					htmlT += "<div>"
							+ ((EditText) htO.get("text")).getText().toString()
									.trim() + "</div>";
				}
			}
			try {
				// Each value is encoded twice with UTF-8, so a space becomes "+" and then "%2B";
				// the phone and uid are sent unencoded.
				shopName = URLEncoder.encode(
						URLEncoder.encode(shopName, "UTF-8"), "UTF-8");
				shopOwnName = URLEncoder.encode(
						URLEncoder.encode(shopOwnName, "UTF-8"), "UTF-8");
				htmlT = URLEncoder.encode(URLEncoder.encode(htmlT, "UTF-8"),
						"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			postServer(UserManager.getInstance().getUserInfo().getUid() + "",
					shopName, shopOwnName, shopPhone, htmlT);
		} else {
			// With no items at all, nothing is sent.
			Toast.makeText(mContext, "请上传店铺详情信息", Toast.LENGTH_LONG).show();
		}
	}

	private void postServer(String uid, String shopName, String shopOwnName,
			String phone, String htmlDesc) {
		// The dialog stays up until the response listener dismisses it.
		showProgressDialog();
		ShopMsgToAuth request = new ShopMsgToAuth(uid, shopName, shopOwnName, phone,
				htmlDesc, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jo) {
						dissmissProgressDialog();
						try {
							// Result 1 means the request was accepted and 101 means a review
							// already exists; both close the page, while any other code keeps it
							// open.
							if (jo.getInt("result") == 1) {
								Toast.makeText(mContext, "提交成功",
										Toast.LENGTH_LONG).show();
								finish();
							} else if (jo.getInt("result") == 101) {
								Toast.makeText(mContext, "审核已通过或正在审核,不能重复提交",
										Toast.LENGTH_LONG).show();
								finish();
							} else {
								Toast.makeText(mContext, "提交失败",
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		apiQueue.add(request);
	}
}
