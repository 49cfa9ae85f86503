/*
 * Shows the service addresses passed in the starting Intent's "list" extra and opens
 * MarkerActivity for the tapped one. The list is read once in onCreate, and AddrAdapter reads that
 * same list directly. Each row and each map request join the address parts by the same rule.
 */
package com.pelvenor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.entity.AddressEntity;

import java.util.ArrayList;

public class ServiceAddrListActivity extends PPBaseActivity {
	ListView lv_blank_list;
	TextView tv_header_title;
	private AddrAdapter addrAdapter;
	ArrayList<AddressEntity> addrList;
	String shopname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blank_list);
		// The "list" extra is cast to ArrayList<AddressEntity> without a check, so the caller must
		// put that type under this key.
		addrList = (ArrayList<AddressEntity>) getIntent().getExtras().get("list");
		shopname = getIntent().getStringExtra("shopname");
		tv_header_title = (TextView) findViewById(R.id.tv_header_title);
		tv_header_title.setText("可服务地址");
		// The shared layout has an order selector that this screen does not use, so it is hidden.
		RadioGroup rdgroup_order = (RadioGroup) findViewById(R.id.rdgroup_order);
		rdgroup_order.setVisibility(View.GONE);

		lv_blank_list = (ListView) findViewById(R.id.lv_blank_list);
		lv_blank_list.setDividerHeight(1);
		addrAdapter = new AddrAdapter();
		lv_blank_list.setAdapter(addrAdapter);

		lv_blank_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AddressEntity e = addrList.get(position - 1);
				Intent intent = new Intent();
				intent.putExtra("latitude",  e.getLatitude());
				intent.putExtra("longitude",  e.getLongitude());
				intent.putExtra("shopname",  shopname);
				
				// When the first two address parts are equal, only one of them is kept: parts "A",
				// "A", "B" with detail "C" give "ABC", while "A", "X", "B", "C" give "AXBC".
				// getView applies the same rule, so change both together.
				if(e.getAddress1().equals(e.getAddress2())) {
					intent.putExtra("shopaddr", e.getAddress1()+e.getAddress3()+e.getAddressDetail());
				} else {
					intent.putExtra("shopaddr", e.getAddress1()+e.getAddress2()+e.getAddress3()+e.getAddressDetail());
				}
				intent.setClass(mContext, MarkerActivity.class);
				startActivity(intent);
			}
		});
	}

	/******************************************** adapter ********************************************/
	class AddrAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return addrList.size();
		}
		@Override
		public AddressEntity getItem(int position) {
			return addrList.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Row ids are just the positions.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only newly inflated rows get a ViewHolder. Its constructor stores itself as the
			// view's tag, which is read back below, including for recycled rows.
			if (convertView == null){
				convertView = View.inflate(getApplicationContext(), R.layout.list_item_cat, null);
				new ViewHolder(convertView);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			AddressEntity addr = getItem(position);
			if(addr.getAddress1().equals(addr.getAddress2())) {
				holder.cat_textview.setText(addr.getAddress1() + addr.getAddress3() + addr.getAddressDetail());
			} else {
				holder.cat_textview.setText(addr.getAddress1() + addr.getAddress2() + addr.getAddress3() + addr.getAddressDetail());
			}
			return convertView;
		}

		class ViewHolder{
			TextView cat_textview;
			public ViewHolder(View view){
				cat_textview = (TextView) view.findViewById(R.id.cat_textview);
				view.setTag(this);
			}
		}
	}

}
