/*
 * Lists the contacts stored in EnrollInfoDao, one row each with name, phone and the address joined
 * by EnrollUserinfo.addrOf. Tapping a row marks it as the default and returns it as the
 * selected_info extra with RESULT_OK.
 */
package com.pelvenor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.db.dao.EnrollInfoDao;
import com.pelvenor.app.entity.EnrollInfoEntity;

import java.util.ArrayList;

/**
 * 从已有的联系方式中选一条：结果 selected_info 为所选的 EnrollInfoEntity，它也成为默认联系方式
 */
public class EnrollInfoListActivity extends PPBaseActivity {

	/**
	 * Kept parallel to the row strings, so a tapped position indexes both lists the same way.
	 */
	private ArrayList<EnrollInfoEntity> infos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enroll_info_list);
		infos = EnrollInfoDao.getInstance().getInfoList();
		ArrayList<String> rows = new ArrayList<String>();
		for (EnrollInfoEntity info : infos) {
			rows.add(info.getName() + "  " + info.getPhone() + "\n" + EnrollUserinfo.addrOf(info));
		}
		ListView list = (ListView) findViewById(R.id.lv_enroll_info);
		list.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, rows));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The default is set before returning, so the default-contact screen shows this
				// entry next time it opens.
				EnrollInfoDao.getInstance().setDefault(infos.get(position).getInfoid());
				setResult(RESULT_OK, new Intent().putExtra("selected_info", infos.get(position)));
				finish();
			}
		});
	}
}
