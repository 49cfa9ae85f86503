/*
 * Drives a three-column picker from a fixed area table. Tapping a province refills the city
 * column, tapping a city refills the district column, and tapping a district reports the three
 * names and closes the popup. The only selection state is two indexes into the table, set by the
 * earlier click handlers and read by the later ones, so the columns must be tapped in order.
 */
package com.pelvenor.app.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pelvenor.app.R;

/**
 * 省、市、区三列选择的弹窗。选中区后回调 onAddressSelected 并关闭。
 * 用法：new AddressSelectVIew(context, listener).showAtLocation(parent, Gravity.BOTTOM, 0, 0)
 */
public class AddressSelectVIew extends PopupWindow {

	public interface OnAddressSelectedListener {
		void onAddressSelected(String province, String city, String district);
	}

	/** 内置地区表：{省, {市, 区...}...} */
	private static final String[][][] AREAS = {
		{ { "浙江省" }, { "杭州市", "西湖区", "上城区", "拱墅区", "滨江区" }, { "宁波市", "海曙区", "江北区", "鄞州区" } },
		{ { "北京市" }, { "北京市", "东城区", "西城区", "朝阳区", "海淀区" } },
		{ { "上海市" }, { "上海市", "黄浦区", "徐汇区", "浦东新区" } },
		{ { "广东省" }, { "广州市", "越秀区", "天河区", "海珠区" }, { "深圳市", "福田区", "罗湖区", "南山区" } },
	};

	private final OnAddressSelectedListener listener;
	private final ArrayAdapter<String> cityAdapter;
	private final ArrayAdapter<String> districtAdapter;
	/**
	 * Index into AREAS of the chosen province, -1 until a province is tapped.
	 */
	private int province = -1;
	/**
	 * Index into AREAS[province] of the chosen city. It is never 0, because row 0 holds the
	 * province name, and it resets to -1 on each province tap.
	 */
	private int city = -1;

	public AddressSelectVIew(Context context, OnAddressSelectedListener listener) {
		// The final true makes the popup focusable, so it takes key and touch input while shown.
		super(LayoutInflater.from(context).inflate(R.layout.view_select_address, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.listener = listener;
		// The background, together with setOutsideTouchable, lets a tap outside the popup close
		// it.
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		setOutsideTouchable(true);
		View view = getContentView();
		ListView provinceList = (ListView) view.findViewById(R.id.address_province_list);
		final ListView cityList = (ListView) view.findViewById(R.id.address_city_list);
		ListView districtList = (ListView) view.findViewById(R.id.address_district_list);

		ArrayAdapter<String> provinceAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_activated_1);
		// Row 0 of each province entry holds only its name, so p[0][0] is the label.
		for (String[][] p : AREAS) {
			provinceAdapter.add(p[0][0]);
		}
		cityAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_activated_1);
		// Districts use a plain row layout, since picking one closes the popup at once.
		districtAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
		provinceList.setAdapter(provinceAdapter);
		cityList.setAdapter(cityAdapter);
		districtList.setAdapter(districtAdapter);

		provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				province = position;
				city = -1;
				// Clears the old city highlight and both dependent columns, so no city or district
				// from another province stays on screen.
				cityList.clearChoices();
				cityAdapter.clear();
				districtAdapter.clear();
				// The loop starts at 1 to skip the name row, so list position k maps to
				// AREAS[position][k + 1].
				for (int i = 1; i < AREAS[position].length; i++) {
					cityAdapter.add(AREAS[position][i][0]);
				}
			}
		});
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Adding one turns the list position back into an AREAS index. Hangzhou, at
				// position 0, becomes city 1.
				city = position + 1;
				districtAdapter.clear();
				// The first element of a city row is its name; the rest are its districts.
				String[] c = AREAS[province][city];
				for (int i = 1; i < c.length; i++) {
					districtAdapter.add(c[i]);
				}
			}
		});
		districtList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (AddressSelectVIew.this.listener != null) {
					// The province and city names come from the table by index. The district comes
					// from the adapter, which holds only the chosen city's districts.
					AddressSelectVIew.this.listener.onAddressSelected(AREAS[province][0][0],
							AREAS[province][city][0], districtAdapter.getItem(position));
				}
				dismiss();
			}
		});
	}
}
