/*
 * Reuses the contact form to edit the stored default contact. After the parent builds the form,
 * this retitles it. When a default exists, it fills the fields and area and sets infoid, so the
 * save carries that record's id instead of 0.
 */
package com.pelvenor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.pelvenor.app.R;
import com.pelvenor.app.db.dao.EnrollInfoDao;
import com.pelvenor.app.entity.EnrollInfoEntity;

/**
 * 默认联系方式：打开时填好，可修改，保存后作为下单的联系方式
 */
public class EnrollDefaultInfoActivity extends EnrollUserinfo {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.tv_enroll_title)).setText("默认联系方式");
		EnrollInfoEntity info = EnrollInfoDao.getInstance().getDefaultInfo();
		if (info != null) {
			infoid = info.getInfoid();
			et_name.setText(info.getName());
			et_phone.setText(info.getPhone());
			et_addr.setText(info.getAddressdetail());
			setArea(info.getAddress1(), info.getAddress2(), info.getAddress3());
		}
	}

	/**
	 * pid goes into the extras because the inherited select reads it: -1 routes the saved contact
	 * to the cart order, any other value to the service order.
	 */
	public static Intent getIntent2Me(Context context, int acid, int pid, String name, int type) {
		Intent intent = new Intent(context, EnrollDefaultInfoActivity.class);
		intent.putExtra("pid", pid);
		return intent;
	}
}
