/*
 * Lets the user pick a place on an AMap 2D map, either by typing a keyword or by tapping the map.
 * A typed keyword runs a POI search in the current city and lists the hits; tapping a hit animates
 * the camera there and then drops a labelled marker. A map tap reverse-geocodes the point and
 * draws the same kind of marker. The current pick lives in mapNowLocation. Tapping the marker lets
 * the user edit its title, and confirming copies the pick into static fields of AddEventActivity
 * or AddServiceActivity, chosen by the "from" extra, and closes the screen.
 */
package com.pelvenor.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMap.OnMapClickListener;
import com.amap.api.maps2d.AMap.OnMarkerClickListener;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.entity.AddressEntity;
import com.pelvenor.app.fragment.MapFragment;
import com.pelvenor.app.util.ToastUtil;
import com.pelvenor.app.widget.MyInfoDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddEventLocationActivity extends PPBaseActivity implements OnMapClickListener, OnGeocodeSearchListener, OnPoiSearchListener, OnMarkerClickListener {

	private AMap aMap;
	private MapView mapView;
	private UiSettings mUiSettings;

	// 输入位置的关键字
	private EditText searchText;
	// 关键字搜索结果
	private ListView resultList;
	private Button searchBtn;
	// 搜寻关键字
	private String keyWord;
	// 搜索城市
	private String city = "北京";
	/**
	 * query holds the most recent POI request; onPoiSearched compares each result against it and
	 * drops any result from an older keystroke.
	 */
	private PoiResult poiResult; 
	private PoiSearch.Query query; 
	private PoiSearch poiSearch;
	
	// 逆地理编码搜索
	private GeocodeSearch geocoderSearch;
	
	private String addressName;


	private ProgressDialog progDialog = null;
	private Handler handler = new Handler();
	/**
	 * fcE only serves to take focus away from the search box, and its focus listener hides the
	 * soft keyboard.
	 */
	EditText fcE;
	/**
	 * This overlay is visible only while the search box has focus; tapping it moves focus to fcE,
	 * which hides both the overlay and the keyboard.
	 */
	View drapView;
	/**
	 * Chooses which screen makeSure writes into; it is null when the extra is absent, and makeSure
	 * checks for that.
	 */
	private String from = "";
	
	
	/**
	 * One map per POI hit, with keys title, snippet, adname, cityname, direction, province and
	 * desc (a LatLonPoint); it backs the adapter adb.
	 */
	List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
	ListViewAdb adb = new ListViewAdb();
	/**
	 * The currently chosen place, with keys point, t1 (title), t2 (subtitle), province_, city_ and
	 * area_. It stays empty until addLoctaion first runs.
	 */
	Map<String,Object> mapNowLocation = new HashMap<String,Object>(); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_event_locate);
		
		from = getIntent().getStringExtra("from");
		
		fcE = (EditText) findViewById(R.id.fcT);
		
		/*map*/
		mapView = (MapView) findViewById(R.id.map_locate);
		// MapView must receive onCreate with the saved state before init calls getMap.
		mapView.onCreate(savedInstanceState);
		init();
		
		// The search city defaults to the field value and is replaced by the last located city
		// when MapFragment has one.
		if(MapFragment.aLocation != null)
		{
			city = MapFragment.aLocation.getCity();
		}
		
		fcE.setOnFocusChangeListener(new OnFocusChangeListener() 
		{		
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				if(hasFocus)
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
					imm.hideSoftInputFromWindow(v.getWindowToken(),0);
				}
			}
		});
		
		drapView = findViewById(R.id.topdrak);
		drapView.setOnClickListener(new OnClickListener() 
		{		
			@Override
			public void onClick(View v) 
			{
				fcE.requestFocus();
			}
		});
		
		
		resultList = (ListView) findViewById(R.id.event_addr_result_list);
		resultList.setAdapter(adb); 
		resultList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Hits without a coordinate are ignored. The subtitle is city name plus district
				// name concatenated, the same text the list row shows.
				if(position > -1 && list.get(position).get("desc") != null)
				{					
					searchText.setText("");
					searchBtn.findFocus();
					resultList.setVisibility(View.GONE);
					fcE.requestFocus();
					moveCammer(new LatLng(((LatLonPoint)list.get(position).get("desc")).getLatitude(), ((LatLonPoint)list.get(position).get("desc")).getLongitude()),
							list.get(position).get("title").toString(), 
							""+list.get(position).get("cityname").toString() + list.get(position).get("adname").toString(),
							list.get(position).get("province").toString(),
							list.get(position).get("cityname").toString(),
							list.get(position).get("adname").toString()
							);
				}
			}
		});
		
		/*关键子搜索*/
		searchText = (EditText) findViewById(R.id.event_addr_search_blank);
		// Every text change starts a fresh POI search; text that is blank after trimming only
		// hides the list.
		searchText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				keyWord = searchText.getText().toString().trim();
				if("".equals(keyWord))
				{
					resultList.setVisibility(View.GONE);
				}else{
					doSearchQuery();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		searchText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					drapView.setVisibility(View.VISIBLE);
				}else{
					drapView.setVisibility(View.GONE);
				}
			}
		});
		
		searchBtn = (Button) findViewById(R.id.event_addr_search_btn);
		// The button works as a cancel: it clears the keyword, hides the results and moves focus
		// off the search box.
		searchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchText.setText("");
				resultList.setVisibility(View.GONE);
				fcE.requestFocus();
			}
		});
		
		/*通过经纬度查找地址*/
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		
		// When AddEventActivity already holds a position, the marker and labels are rebuilt from
		// its static fields.
		if(AddEventActivity.positon != null)
		{
			moveCammer(AddEventActivity.positon, 
					AddEventActivity.detailAddr.getText().toString().trim(), 
					AddEventActivity.largeAddr.getText().toString().trim(),
					AddEventActivity.province_,
					AddEventActivity.city_,
					AddEventActivity.area_
					);
		}
		
		// Starting with fcE focused keeps the search overlay hidden and the keyboard down when the
		// screen opens.
		fcE.requestFocus();
		
	}
	
	
	/**
	 * Animates to the point at zoom 15 over 1000 ms. The marker and mapNowLocation update only in
	 * onFinish, so a cancelled animation leaves the previous pick in place.
	 */
	private void moveCammer(final LatLng point,final String t1,final String t2, final String p,final String c,final String a)
	{
		aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(point, 15, 0,30)), 1000, new AMap.CancelableCallback() 
		{
			@Override
			public void onFinish() 
			{
				addLoctaion(point,t1,t2, p, c, a);
			}
			@Override
			public void onCancel() 
			{
				
			}
		});
	}
	
	/**
	 * Records the pick in mapNowLocation, then draws its marker. The icon is an inflated view
	 * showing t1 over t2, and anchor (0.5, 1) puts the view's bottom centre on the point.
	 */
	private void addLoctaion(LatLng point,String t1,String t2, String p,String c,String a)
	{		
		mapNowLocation.put("point", point);
		mapNowLocation.put("t1", t1);
		mapNowLocation.put("t2", t2);
		mapNowLocation.put("province_", p);
		mapNowLocation.put("city_", c);
		mapNowLocation.put("area_", a);
		System.out.println("point="+point+"--t1="+t1+"--t2="+t2+"--p="+p+"--c="+c+"--a="+a);
		// Clearing the map first keeps at most one marker on it.
		aMap.clear();
		
		MarkerOptions markerOptions = new MarkerOptions();
		View view = getLayoutInflater().inflate(R.layout.map_addr_item, null,false);
		TextView tv1 = (TextView) view.findViewById(R.id.addr_title);
		TextView tv2 = (TextView) view.findViewById(R.id.addr_title_down);
		tv1.setText(t1);
		tv2.setText(t2);
		
		markerOptions.icon(BitmapDescriptorFactory.fromView(view));
		markerOptions.position(point);
		markerOptions.visible(true);
		markerOptions.draggable(false);
		markerOptions.anchor(0.5f, 1);
		aMap.addMarker(markerOptions);
	}
	
	private void init() 
	{
		// The null check means the click and marker listeners are registered only once.
		if (aMap == null) 
		{
			aMap = mapView.getMap();
			setUpMap();
		}
		mUiSettings = aMap.getUiSettings();
		mUiSettings.setScaleControlsEnabled(true);		
		mUiSettings.setZoomControlsEnabled(false);
		mUiSettings.setCompassEnabled(true);
		mUiSettings.setScrollGesturesEnabled(true);
		mUiSettings.setZoomGesturesEnabled(true);
	}
	
	private void setUpMap()
	{
		aMap.setOnMapClickListener(this);
		aMap.setOnMarkerClickListener(this);
	}
	
	/**
	 * Replaces query on every call and asks for the first page (0) of up to 20 hits with an empty
	 * category. The answer arrives asynchronously in onPoiSearched.
	 */
	protected void doSearchQuery() 
	{
		System.out.println("city"+city);
		query = new PoiSearch.Query(keyWord, "", city);	
		query.setPageSize(20);
		query.setPageNum(0);
		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();

	}
	
	
	@Override
	public void onMapClick(LatLng point) 
	{			
		// Reverse-geocodes within a 1000 m radius; onRegeocodeSearched places the marker. The
		// camera animation here has no callback, so the marker may appear before or after it ends.
		RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(point.latitude,point.longitude), 1000, GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);	
		
		aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(point, 15, 0,30)), 1000, null);  
	}

	
	@Override
	protected void onResume() 
	{
		super.onResume();
		mapView.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		mapView.onDestroy();
	}
	
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) 
	{
		
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) 
	{
		// Code 0 is taken as success; 27 shows the network error, 32 the key error, and any other
		// code a generic error.
		if(rCode == 0)
		{
			if (result != null && result.getRegeocodeAddress() != null) 
			{
				String cc = "";
				// When the city is null or blank, the province is used as the city.
				if(result.getRegeocodeAddress().getCity() != null && result.getRegeocodeAddress().getCity().trim().length() > 0)
				{
					cc = result.getRegeocodeAddress().getCity();
				}else {
					cc = result.getRegeocodeAddress().getProvince();
				}
				
				// t2 is province plus district, and t1 is the formatted address with that prefix
				// removed. For example, province "P", district "D" and address "PDRoad 1" give t1
				// "Road 1" and t2 "PD". If the address does not contain province and district back
				// to back, t1 keeps the whole address.
				addLoctaion(new LatLng(result.getRegeocodeQuery().getPoint().getLatitude(),
						result.getRegeocodeQuery().getPoint().getLongitude()),
						result.getRegeocodeAddress().getFormatAddress().replace(result.getRegeocodeAddress().getProvince()+result.getRegeocodeAddress().getDistrict(), ""),
						result.getRegeocodeAddress().getProvince()+result.getRegeocodeAddress().getDistrict(),
					    result.getRegeocodeAddress().getProvince(),
					    cc,
					    result.getRegeocodeAddress().getDistrict()
					    );
			}
		}else if(rCode == 27)
		{
			ToastUtil.show(AddEventLocationActivity.this, R.string.error_network);
			
		}else if(rCode == 32)
		{
			ToastUtil.show(AddEventLocationActivity.this, R.string.error_key);
		}else
		{
			ToastUtil.show(AddEventLocationActivity.this, R.string.error_other);
		}

	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) 
	{
		if(rCode == 0)
		{
			if(result != null && result.getQuery() != null)
			{
				if(result.getQuery().equals(query))
				{
					poiResult = result;
					List<PoiItem> poiItems = poiResult.getPois();
					
					// An empty hit list leaves the previous list and its visibility unchanged.
					if(poiItems != null && poiItems.size() > 0)
					{
						list.clear();
						for (PoiItem item : poiItems) 
						{
							Map<String,Object> addrs = new HashMap<String,Object>();
							addrs.put("title", item.getTitle());
							addrs.put("snippet", item.getSnippet());
							addrs.put("adname", item.getAdName());
							addrs.put("cityname", item.getCityName());
							addrs.put("direction", item.getDirection());
							addrs.put("province", item.getProvinceName());
							addrs.put("desc", item.getLatLonPoint());
							list.add(addrs);
						}
						resultList.setVisibility(View.VISIBLE);
						adb.notifyDataSetChanged();
					}
				}
			}else {
				// The no-result message appears only when the result or its query is null.
				ToastUtil.show(AddEventLocationActivity.this,  R.string.no_result);
			}
			
		}else if(rCode == 27)
		{
			ToastUtil.show(AddEventLocationActivity.this, R.string.error_network);
		}else if(rCode == 32)
		{
			ToastUtil.show(AddEventLocationActivity.this, R.string.error_key);
		}else
		{
			ToastUtil.show(AddEventLocationActivity.this, getString(R.string.error_other)+rCode);
		}
		
	}

	/**
	 * Opens a dialog prefilled with the current title. Confirming stores the edited text as t1,
	 * redraws the marker and calls makeSure, which closes the screen. Returning true consumes the
	 * tap.
	 */
	@Override
	public boolean onMarkerClick(Marker marker){
			final MyInfoDialog ad = new MyInfoDialog(AddEventLocationActivity.this);
			ad.setTitle("确认地址");
			ad.setMessage(mapNowLocation.get("t1").toString());
			ad.setPositiveButton("确定", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ad.dismiss();
					mapNowLocation.put("t1", ad.getText());
					
					addLoctaion((LatLng) mapNowLocation.get("point"), 
							mapNowLocation.get("t1").toString(),
							mapNowLocation.get("t2").toString(), 
							mapNowLocation.get("province_").toString(), 
							mapNowLocation.get("city_").toString(), 
							mapNowLocation.get("area_").toString());
					makeSure();
				}
			});
			ad.setNegativeButton("取消", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ad.dismiss();
				}
			});
		return true;
	}
	
	
	/**
	 * Only the sure view is handled; any other id does nothing.
	 */
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.sure:
			// Nothing to confirm before a place is chosen on the map.
			if (mapNowLocation.get("point") == null) {
				Toast.makeText(this, "请选择地点", Toast.LENGTH_SHORT).show();
				break;
			}
			makeSure();
			break;
		}
	}
	
	/**
	 * The addService branch replaces AddServiceActivity.mainAddr. The addServiceBack branch
	 * appends to addrBackList, so each confirmation adds another entry. Otherwise the pick goes to
	 * AddEventActivity, with missing province, city or area stored as "".
	 */
	private void makeSure()
	{
		if(from != null && from.equals("addService"))
		{
			AddressEntity addr = new AddressEntity(mapNowLocation.get("province_").toString(), 
					mapNowLocation.get("city_").toString(), 
					mapNowLocation.get("area_").toString(), 
					mapNowLocation.get("t1").toString(), 
					""+((LatLng) mapNowLocation.get("point")).latitude, 
					""+((LatLng) mapNowLocation.get("point")).longitude);
			AddServiceActivity.mainAddr = addr;
		}else if(from != null && from.equals("addServiceBack"))
		{
			AddressEntity addr = new AddressEntity(mapNowLocation.get("province_").toString(), 
					mapNowLocation.get("city_").toString(), 
					mapNowLocation.get("area_").toString(), 
					mapNowLocation.get("t1").toString(), 
					""+((LatLng) mapNowLocation.get("point")).latitude, 
					""+((LatLng) mapNowLocation.get("point")).longitude);
			AddServiceActivity.addrBackList.add(addr);
		}else {
			AddEventActivity.detailAddr.setText(mapNowLocation.get("t1").toString());
			AddEventActivity.largeAddr.setText(mapNowLocation.get("t2").toString());
			AddEventActivity.positon = (LatLng) mapNowLocation.get("point");
			if(mapNowLocation.get("province_") != null)
			{
				AddEventActivity.province_ = mapNowLocation.get("province_").toString();
			}else {
				AddEventActivity.province_ = "";
			}
			
			if(mapNowLocation.get("city_") != null)
			{
				AddEventActivity.city_ = mapNowLocation.get("city_").toString();
			}else 
			{
				AddEventActivity.city_ = "";
			}
			
			if(mapNowLocation.get("area_") != null)
			{
				AddEventActivity.area_ = mapNowLocation.get("area_").toString();
			}else 
			{
				AddEventActivity.area_ = "";
			}
		}
		finish();
	}
	
	
	/**
	 * getItem returns the position rather than the row map. getView inflates a new row for every
	 * call instead of reusing convertView.
	 */
	public class ListViewAdb extends BaseAdapter
	{
 
		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View viewTem = getLayoutInflater().inflate(R.layout.map_addr_search_list_item, null,false);
			TextView mainT = (TextView) viewTem.findViewById(R.id.main_title);
			TextView secT = (TextView) viewTem.findViewById(R.id.sec_title);
			mainT.setText(list.get(position).get("title").toString());
			secT.setText(""+list.get(position).get("cityname").toString() + list.get(position).get("adname").toString());
			return viewTem;
		}	
	}
	
	
}
