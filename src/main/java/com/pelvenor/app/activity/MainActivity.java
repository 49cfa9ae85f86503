/*
 * Host screen with four tabs (discovery, events, discounts, me), kept as fragments that are hidden
 * and shown, plus a location client and static fields the tabs read. Location fixes and title-bar
 * choices reach the tabs through registered Handlers and DiscAndMapListener callbacks. The events
 * tab can swap between a list fragment and a map fragment in the same slot.
 */
package com.pelvenor.app.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import com.pelvenor.app.fragment.DiscountFragment;
import com.pelvenor.app.fragment.DiscoverFragment;
import com.pelvenor.app.fragment.MeFragment;
import com.pelvenor.app.network.api.DiscountNumRequest;
import com.pelvenor.app.fragment.EventFragment;
import com.pelvenor.app.fragment.MapFragment;
import com.pelvenor.app.manager.UserManager;

import org.json.JSONObject;

/**
 * 主界面：定位、各标签页（服务、活动、拼箱、我的）的切换
 */
public class MainActivity extends PPBaseActivity implements AMapLocationListener, View.OnClickListener {

	/**
	 * Static fields shared with the tabs: city and both location forms are set only by a valid
	 * fix, so they stay null until the first one arrives.
	 */
	public static String city;
	/** 1 技能 2 场地 3 物品 */
	public static int discoverType = 1;
	public static int catid;
	/** 2 时显示地图 */
	public static int order;
	/**
	 * Updated only when the count request returns result 1; otherwise it stays 0.
	 */
	public static int discountNum;
	public static AMapLocation aLocation;
	public static LatLng alocation;
	/**
	 * Two listener slots, both notified on every location fix and on every category change.
	 */
	public static DiscAndMapListener discAndMapneedRefresh;
	public static DiscAndMapListener discAndMapneedRefresh_2;

	public interface DiscAndMapListener {
		void selectedChanged();
	}

	private Handler discoverH;
	private Handler meH;

	private AMapLocationClient locationClient;
	private final int[] tabIds = { R.id.tab_discover, R.id.tab_event, R.id.tab_discount, R.id.tab_me };
	/** 服务标签页标题栏上的三类：技能、场地、物品（discoverType 1、2、3） */
	private final int[] discoverTypeIds = { R.id.discover_type_skill, R.id.discover_type_site, R.id.discover_type_goods };
	/** 标题栏“搜索”打开的、各标签页的搜索（我的页没有） */
	private final Class<?>[] searches = { SearchServiceActivity.class, SearchEventActivity.class, SearchDiscountActivity.class };
	/**
	 * One slot per tab id; a null slot means that tab has not been shown yet.
	 */
	private final Fragment[] tabs = new Fragment[tabIds.length];
	/**
	 * Starts at -1 so the first switchTab(0) is never treated as a no-op.
	 */
	private int currentTab = -1;
	private TextView title;
	/** 活动标签页的列表和地图：tabs[1] 是正显示的那个 */
	private Fragment eventList;
	private Fragment eventMap;

	private BroadcastReceiver userReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with this action sends message 0 to the me handler once that handler
			// is registered; the intent's extras are not inspected.
			if (meH != null) {
				meH.sendEmptyMessage(0);
			}
		}
	};

	public void discoverHandler(Handler handler) {
		discoverH = handler;
	}

	/** 活动标签页不收消息，这里什么也不存 */
	public void eventHandler(Handler handler) {
	}

	public void meHandler(Handler handler) {
		meH = handler;
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_main);
		findViewById(R.id.event_cat).setOnClickListener(this);
		findViewById(R.id.event_switch).setOnClickListener(this);
		findViewById(R.id.event_publish_show).setOnClickListener(this);
		findViewById(R.id.main_publish).setOnClickListener(this);
		findViewById(R.id.main_search).setOnClickListener(this);
		title = (TextView) findViewById(R.id.main_title);
		for (int id : tabIds) {
			findViewById(id).setOnClickListener(this);
		}
		for (int i = 0; i < discoverTypeIds.length; i++) {
			findViewById(discoverTypeIds[i]).setOnClickListener(this);
			// Marks the button that matches the static discoverType, e.g. 2 selects the site
			// button.
			findViewById(discoverTypeIds[i]).setSelected(i + 1 == discoverType);
		}
		// Must run after the title view is found, since switchTab writes the title.
		switchTab(0);
		registerReceiver(userReceiver, new IntentFilter("android.intent.action.MY_BROADCAST"));

		locationClient = new AMapLocationClient(getApplicationContext());
		locationClient.setLocationListener(this);
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		locationClient.setLocationOption(option);
		locationClient.startLocation();

		// Added without a tag, so cancelAll(TAG) in the base onDestroy does not cancel it.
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
		// A zero latitude or longitude counts as no fix and leaves the previous values in place.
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
		if (v.getId() == R.id.event_cat || v.getId() == R.id.event_switch) {
			onEventBarClick(v);
		} else if (v.getId() == R.id.event_publish_show) {
			// 发布秀用地图的定位，要先登录
			startActivity(new Intent(this, UserManager.getInstance().isLogin() ? PublishDreamShow.class : LoginActivity.class));
		} else if (v.getId() == R.id.main_publish) {
			startActivity(new Intent(this, AddNewActivity.class));
		} else if (v.getId() == R.id.main_search) {
			// main_search is visible only while currentTab < searches.length, so this index stays
			// in range; the me tab (3) hides the button.
			startActivity(new Intent(this, searches[currentTab]));
		}
		// Runs for every click after the branches above; only ids found in tabIds or
		// discoverTypeIds act here.
		for (int i = 0; i < tabIds.length; i++) {
			if (v.getId() == tabIds[i]) {
				switchTab(i);
			}
		}
		for (int i = 0; i < discoverTypeIds.length; i++) {
			if (v.getId() == discoverTypeIds[i]) {
				// The buttons are ordered skill, site, goods, so index 0 gives type 1 and index 2
				// gives type 3.
				discoverType = i + 1;
				for (int j = 0; j < discoverTypeIds.length; j++) {
					findViewById(discoverTypeIds[j]).setSelected(j == i);
				}
				if (discoverH != null) {
					discoverH.sendEmptyMessage(0);
				}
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
			// Created and added only once; later switches just show it, so the fragment keeps its
			// state.
			tabs[index] = createTab(index);
			if (tabs[index] != null) {
				ft.add(R.id.main_content, tabs[index]);
			}
		} else {
			ft.show(tabs[index]);
		}
		ft.commit();
		// The event bar (category and list/map switch) shows only on tab 1, and the type selector
		// only on tab 0, where the title is hidden.
		findViewById(R.id.ll_event_bar).setVisibility(index == 1 ? View.VISIBLE : View.GONE);
		for (int i = 0; i < tabIds.length; i++) {
			findViewById(tabIds[i]).setSelected(i == index);
		}
		title.setText(((TextView) findViewById(tabIds[index])).getText());
		title.setVisibility(index == 0 ? View.GONE : View.VISIBLE);
		findViewById(R.id.ll_discover_type).setVisibility(index == 0 ? View.VISIBLE : View.GONE);
		findViewById(R.id.main_search).setVisibility(index < searches.length ? View.VISIBLE : View.GONE);
		currentTab = index;
	}

	/**
	 * Cases follow the tabIds order; any other index returns null, and switchTab then adds
	 * nothing.
	 */
	private Fragment createTab(int index) {
		switch (index) {
		case 0:
			return new DiscoverFragment();
		case 1:
			return new EventFragment();
		case 2:
			return new DiscountFragment();
		case 3:
			return new MeFragment();
		default:
			return null;
		}
	}

	/** 活动标签页：选分类（列表和地图都重新加载），或在列表和地图间切换（显示地图时 order 为 2） */
	private void onEventBarClick(View v) {
		if (v.getId() == R.id.event_cat) {
			new AlertDialog.Builder(this).setItems(R.array.event_cats, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The dialog position is used directly as catid, e.g. the first entry gives 0.
					catid = which;
					((TextView) findViewById(R.id.event_cat)).setText(getResources().getStringArray(R.array.event_cats)[which]);
					if (discAndMapneedRefresh != null) {
						discAndMapneedRefresh.selectedChanged();
					}
					if (discAndMapneedRefresh_2 != null) {
						discAndMapneedRefresh_2.selectedChanged();
					}
				}
			}).show();
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Whichever fragment fills the events slot is hidden, and tabs[1] then points at the other
		// one, so later switchTab calls hide and show the right fragment.
		ft.hide(tabs[1]);
		if (tabs[1] == eventMap) {
			tabs[1] = eventList;
			ft.show(eventList);
		} else {
			eventList = tabs[1];
			order = 2;
			// The map fragment is created on the first switch and only shown after that, so it
			// keeps its state.
			if (eventMap == null) {
				eventMap = new MapFragment();
				ft.add(R.id.main_content, eventMap);
			} else {
				ft.show(eventMap);
			}
			tabs[1] = eventMap;
		}
		ft.commit();
		((TextView) v).setText(tabs[1] == eventMap ? "列表" : "地图");
		// Publish-show is offered only while the map is showing; the switch button's label names
		// the other view.
		findViewById(R.id.event_publish_show).setVisibility(tabs[1] == eventMap ? View.VISIBLE : View.GONE);
	}
}
