package com.pelvenor.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.model.LatLng;
import com.android.volley.Response;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.network.api.DiscountNumRequest;

import org.json.JSONObject;

/**
 * 主界面：定位、各标签页（服务、活动、拼箱、我的）的切换
 */
public class MainActivity extends PPBaseActivity implements AMapLocationListener, View.OnClickListener {

	public static String city;
	/** 1 技能 2 场地 3 物品 */
	public static int discoverType = 1;
	public static int catid;
	/** 2 时显示地图 */
	public static int order;
	public static int discountNum;
	public static AMapLocation aLocation;
	public static LatLng alocation;
	public static DiscAndMapListener discAndMapneedRefresh;
	public static DiscAndMapListener discAndMapneedRefresh_2;

	public interface DiscAndMapListener {
		void selectedChanged();
	}

	private Handler discoverH;
	private Handler eventH;
	private Handler meH;

	private AMapLocationClient locationClient;
	private final int[] tabIds = { R.id.tab_discover, R.id.tab_event, R.id.tab_discount, R.id.tab_me };
	private final Fragment[] tabs = new Fragment[tabIds.length];
	private int currentTab = -1;
	private TextView title;

	private BroadcastReceiver userReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (meH != null) {
				meH.sendEmptyMessage(0);
			}
		}
	};

	public void discoverHandler(Handler handler) {
		discoverH = handler;
	}

	public void eventHandler(Handler handler) {
		eventH = handler;
	}

	public void meHandler(Handler handler) {
		meH = handler;
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_main);
		title = (TextView) findViewById(R.id.main_title);
		for (int id : tabIds) {
			findViewById(id).setOnClickListener(this);
		}
		switchTab(0);
		registerReceiver(userReceiver, new IntentFilter("android.intent.action.MY_BROADCAST"));

		locationClient = new AMapLocationClient(getApplicationContext());
		locationClient.setLocationListener(this);
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		locationClient.setLocationOption(option);
		locationClient.startLocation();

		apiQueue.add(new DiscountNumRequest(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response.optInt("result") == 1) {
					discountNum = response.optInt("num");
				}
			}
		}));
	}

	@Override
	protected void onDestroy() {
		locationClient.stopLocation();
		unregisterReceiver(userReceiver);
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location == null || location.getLatitude() == 0 || location.getLongitude() == 0) {
			return;
		}
		aLocation = location;
		alocation = new LatLng(location.getLatitude(), location.getLongitude());
		city = location.getCity();
		if (discoverH != null) {
			discoverH.sendEmptyMessage(0);
		}
		if (discAndMapneedRefresh != null) {
			discAndMapneedRefresh.selectedChanged();
		}
		if (discAndMapneedRefresh_2 != null) {
			discAndMapneedRefresh_2.selectedChanged();
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabIds.length; i++) {
			if (v.getId() == tabIds[i]) {
				switchTab(i);
			}
		}
	}

	/** 用 hide/show 切换标签页，页面首次显示时才创建 */
	private void switchTab(int index) {
		if (index == currentTab) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (currentTab >= 0 && tabs[currentTab] != null) {
			ft.hide(tabs[currentTab]);
		}
		if (tabs[index] == null) {
			tabs[index] = createTab(index);
			if (tabs[index] != null) {
				ft.add(R.id.main_content, tabs[index]);
			}
		} else {
			ft.show(tabs[index]);
		}
		ft.commit();
		for (int i = 0; i < tabIds.length; i++) {
			findViewById(tabIds[i]).setSelected(i == index);
		}
		title.setText(((TextView) findViewById(tabIds[index])).getText());
		currentTab = index;
	}

	private Fragment createTab(int index) {
		switch (index) {
		case 2:
			return new com.pelvenor.app.fragment.DiscountFragment();
		default:
			return null;
		}
	}
}
