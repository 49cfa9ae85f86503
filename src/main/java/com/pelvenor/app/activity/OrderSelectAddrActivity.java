/*
 * Shows a list of service addresses to choose from, with the caller's home address first. Tapping
 * an entry writes its id and a formatted address string into static fields of ConfirmServiceOrder,
 * then closes the screen. Callers build the launch intent with getIntent2Me. onCreate reads its
 * "home" and "back" extras to fill aList before the views are bound.
 */
package com.pelvenor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.adapter.AddrListAdapter;
import com.pelvenor.app.entity.AddressEntity;

import java.util.ArrayList;

public class OrderSelectAddrActivity extends PPBaseActivity {

	private TextView tv_header_title;
	private RadioGroup rdgroup_order;
	private ListView lv_blank_list;

	/**
	 * Backing list for the adapter. When a home address is given, it sits at index 0, ahead of
	 * every entry from the "back" extra.
	 */
	private ArrayList<AddressEntity> aList = new ArrayList<AddressEntity>();
	private AddressEntity home;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blank_list);

		home = (AddressEntity) getIntent().getExtras().get("home");
		if(home!=null){
			// The home entry gets id 0, so picking it sets ConfirmServiceOrder.addrId to 0.
			home.setId(0);
			aList.add(home);
		}
		aList.addAll((ArrayList<AddressEntity>) getIntent().getExtras().get("back"));
		init();
		setView();
	}

	private void init() {
		rdgroup_order = (RadioGroup) findViewById(R.id.rdgroup_order);
		rdgroup_order.setVisibility(View.GONE);
		lv_blank_list = (ListView) findViewById(R.id.lv_blank_list);
		tv_header_title = (TextView) findViewById(R.id.tv_header_title);
	}

	private void setView() {
		tv_header_title.setText("选择服务地址");

		lv_blank_list.setDividerHeight(2);
		lv_blank_list.setAdapter(new AddrListAdapter(mContext, aList));
		lv_blank_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AddressEntity ae = aList.get(position-1);
				ConfirmServiceOrder.addrId = ae.getId();
				// When the first two address parts match, the first is left out so it is not
				// repeated. For example, parts A, A, B with detail D give "A B D", while A, C, B,
				// D give "A C B D".
				if(ae.getAddress1().equals(ae.getAddress2())){
					ConfirmServiceOrder.addrStr = ae.getAddress2() + " " + ae.getAddress3() + " " + ae.getAddressDetail();
				}else{
					ConfirmServiceOrder.addrStr = ae.getAddress1() + " " + ae.getAddress2() + " " + ae.getAddress3() + " " + ae.getAddressDetail();
				}
				System.out.println("newAddr---" + ConfirmServiceOrder.addrStr);
				finish();
			}
		});
	}

	public static Intent getIntent2Me(Context context,AddressEntity homeAddr,ArrayList<AddressEntity> bList) {
		Intent intent = new Intent(context, OrderSelectAddrActivity.class);
		intent.putExtra("home", homeAddr);
		intent.putExtra("back", bList);
		return intent;
	}
}
