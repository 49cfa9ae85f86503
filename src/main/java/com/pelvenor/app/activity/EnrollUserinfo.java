/*
 * Contact form for orders: name, phone, an area picked in AddressSelectVIew, and a street detail.
 * Saving sends these with the current uid and infoid. On result 1 the response is parsed into an
 * EnrollInfoEntity, stored through EnrollInfoDao, and copied into the static contact fields of the
 * calling order screen, and the activity closes. Subclasses may prefill the fields and infoid
 * before the user saves.
 */
package com.pelvenor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.db.dao.EnrollInfoDao;
import com.pelvenor.app.entity.EnrollInfoEntity;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.EnrollInfoSaveRequest;
import com.pelvenor.app.view.AddressSelectVIew;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写一条新的联系方式（姓名、电话、地址），保存到服务器后作为下单的联系方式。
 * pid 为 -1 时是购物车下单，否则是单个服务下单。
 */
public class EnrollUserinfo extends PPBaseActivity {

	protected EditText et_name, et_phone, et_addr;
	protected TextView tv_area;
	/** 0 表示新建 */
	protected int infoid = 0;
	/**
	 * Empty until an area is picked or a subclass calls setArea, so a save without a picked area
	 * sends empty strings.
	 */
	private String province = "", city = "", district = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enroll_userinfo);
		et_name = (EditText) findViewById(R.id.et_enroll_name);
		et_phone = (EditText) findViewById(R.id.et_enroll_phone);
		et_addr = (EditText) findViewById(R.id.et_enroll_addr);
		tv_area = (TextView) findViewById(R.id.tv_enroll_area);
		tv_area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AddressSelectVIew(mContext, new AddressSelectVIew.OnAddressSelectedListener() {
					@Override
					public void onAddressSelected(String province, String city, String district) {
						setArea(province, city, district);
					}
				}).showAtLocation(tv_area, Gravity.BOTTOM, 0, 0);
			}
		});
		findViewById(R.id.btn_enroll_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	/**
	 * The single place that keeps the three fields and the visible text in step; both the picker
	 * callback and prefilling go through it, e.g. parts A, B, C display as "A B C".
	 */
	protected void setArea(String province, String city, String district) {
		this.province = province;
		this.city = city;
		this.district = district;
		tv_area.setText(province + " " + city + " " + district);
	}

	private void save() {
		EnrollInfoSaveRequest request = new EnrollInfoSaveRequest(UserManager.getInstance().getUserInfo().getUid(), infoid,
				et_name.getText().toString().trim(), et_phone.getText().toString().trim(), province, city, district,
				et_addr.getText().toString().trim(), new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Dismissed before either branch; a JSONException from a missing result or
						// message is only logged, and the form stays open.
						dissmissProgressDialog();
						try {
							if (response.getInt("result") == 1) {
								EnrollInfoEntity info = new Gson().fromJson(response.toString(), EnrollInfoEntity.class);
								// Stored through the same DAO the contact list screen reads,
								// before the contact is handed to the order screen.
								EnrollInfoDao.getInstance().insertEnrollInfo(info);
								select(info);
								finish();
							} else {
								Toast.makeText(mContext, response.getString("message"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
		request.setTag(TAG);
		showProgressDialog();
		apiQueue.add(request);
	}

	/** 交给发起的下单页：写入它的联系人静态字段 */
	private void select(EnrollInfoEntity info) {
		String addr = addrOf(info);
		// Read from the launching intent; a missing pid defaults to 0 and so counts as a service
		// order.
		if (getIntent().getIntExtra("pid", 0) == -1) {
			ConfirmCartOrder.infoId = info.getInfoid();
			ConfirmCartOrder.infoName = info.getName();
			ConfirmCartOrder.infoPhone = info.getPhone();
			ConfirmCartOrder.myAddrStr = addr;
		} else {
			ConfirmServiceOrder.infoId = info.getInfoid();
			ConfirmServiceOrder.infoName = info.getName();
			ConfirmServiceOrder.infoPhone = info.getPhone();
			ConfirmServiceOrder.myAddrStr = addr;
		}
	}

	/**
	 * Joins the three area parts and the detail with single spaces; used for the order screens and
	 * the contact list rows.
	 */
	public static String addrOf(EnrollInfoEntity info) {
		return info.getAddress1() + " " + info.getAddress2() + " " + info.getAddress3() + " " + info.getAddressdetail();
	}

	public static Intent getIntent2Me(Context context, int acid, int pid, String name) {
		Intent intent = new Intent(context, EnrollUserinfo.class);
		intent.putExtra("acid", acid);
		intent.putExtra("pid", pid);
		intent.putExtra("name", name);
		return intent;
	}
}
