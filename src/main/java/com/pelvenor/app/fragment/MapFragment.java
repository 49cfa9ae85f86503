/*
 * Shows nearby activities and shows on a map, next to the user's own position drawn as an avatar
 * pin. onCreate sends message 0 to handlerOngoingAcsRequest, which requests the list for
 * MainActivity.catid. The response is parsed with Gson into activityList and dreamList, then
 * handlerStateChanged calls AddActivityCluster. That builds a ClusterOverlay with this fragment as
 * both its icon renderer (getDrawAble) and its click listener (onClick(Marker, List)). Location
 * runs through AMap calling activate/deactivate, and each good fix is stored in the static
 * aLocation that MapAcInfoAdapter reads for distances. MainActivity.order, MainActivity.catid and
 * the MainActivity.discAndMapneedRefresh hook are shared with the host activity.
 */
package com.pelvenor.app.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.pelvenor.app.PPBaseFragment;
import com.pelvenor.app.R;
import com.pelvenor.app.activity.CommentDetailActivity;
import com.pelvenor.app.activity.MainActivity;
import com.pelvenor.app.activity.OngoingAcDetail;
import com.pelvenor.app.entity.AcImageEntity;
import com.pelvenor.app.entity.ActivityCluster;
import com.pelvenor.app.entity.ActivityEntity;
import com.pelvenor.app.entity.ActivityListEntity;
import com.pelvenor.app.entity.DreamShowEntity;
import com.pelvenor.app.manager.UserManager;
import com.pelvenor.app.network.api.ActivityMapListRequest;
import com.pelvenor.app.util.DateUtils;
import com.pelvenor.app.util.DensityUtils;
import com.pelvenor.app.util.ImgUtils;
import com.pelvenor.app.widget.cluster.ClusterClickListener;
import com.pelvenor.app.widget.cluster.ClusterItem;
import com.pelvenor.app.widget.cluster.ClusterOverlay;
import com.pelvenor.app.widget.cluster.ClusterRender;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MapFragment extends PPBaseFragment implements View.OnClickListener,
		LocationSource, AMapLocationListener, AMap.OnMapClickListener,
		AMap.OnCameraChangeListener, AMap.OnMarkerClickListener, ClusterRender,
		ClusterClickListener {
	/**
	 * Last fix accepted by onLocationChanged. It stays null until then, and while null every row's
	 * distance shows "暂无". Being static, it is shared by all instances of this fragment.
	 */
	public static AMapLocation aLocation;
	/**
	 * Overwritten on every MapAcInfoAdapter.getView call with the coordinates of the row being
	 * bound.
	 */
	private LatLng mPosition;
	private View view;
	private MapView mapView;
	private AMap aMap;
	private UiSettings mUiSettings;
	private Context mContext;
	private AMapLocationClient mlocationClient;
	private LocationSource.OnLocationChangedListener mListener;
	private AMapLocationClientOption mLocationOption;
	private ActivityMapListRequest ongoingAcsRequest;
	private MapLoginReceiver mReceiver;
	private ArrayList<ActivityEntity> activityList = new ArrayList<ActivityEntity>();
	private ArrayList<DreamShowEntity> dreamList = new ArrayList<DreamShowEntity>();
	/**
	 * 0 until the first accepted fix has centred and zoomed the camera, then 1. deactivate does
	 * not reset it, so later fixes and a resume never move the camera again.
	 */
	private int isLocated = 0;
	private int show_status = 0;
	private RelativeLayout show_info;
	private ListView showAcInfoList;
	private ListView showDrInfoList;
	private ImageView touch_close;
	/**
	 * Replaced with a fresh adapter on every cluster click.
	 */
	MapAcInfoAdapter acInfoAdapter;

	private boolean isAttached = false;

	List<Marker> markerList = new ArrayList<Marker>();
	List<Map<String, Object>> markerViewList = new ArrayList<Map<String, Object>>();

	/**
	 * The order of the first steps matters: mapView.onCreate must run before init() calls getMap,
	 * and initView must find touch_close before setView attaches its listener.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		view = inflater.inflate(R.layout.fragment_map, null);
		mapView = (MapView) view.findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		init();
		initView(view);
		setView();
		mReceiver = new MapLoginReceiver();
		IntentFilter filter = new IntentFilter();
		// Each broadcast with this action re-runs setPositionMarker, so the location icon follows
		// the current login state and avatar.
		filter.addAction("android.intent.action.MY_BROADCAST");
		getActivity().registerReceiver(mReceiver, filter);
		// MainActivity calls this when the selection changes. aMap.clear() removes every marker
		// and cluster overlay, then message 0 reloads both lists using the new MainActivity.catid.
		MainActivity.discAndMapneedRefresh = new MainActivity.DiscAndMapListener() {
			public void selectedChanged() {
				aMap.clear();
				handlerOngoingAcsRequest.sendEmptyMessage(0);
			}
		};
		// These two lists live inside show_info and are filled by onClick(Marker, List).
		showAcInfoList = (ListView) view.findViewById(R.id.show_ac_info_list);
		showDrInfoList = (ListView) view.findViewById(R.id.show_dr_info_list);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		isAttached = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The first load starts before onCreateView has built the map. Its response still ends in
		// AddActivityCluster, which needs aMap.
		handlerOngoingAcsRequest.sendEmptyMessage(0);
	}

	/**
	 * Message 0 is a full reload for MainActivity.catid: it shows the progress dialog and replaces
	 * both lists. Message 1 sends the request without a category, shows no dialog, appends actives
	 * only and leaves dreamList as it is. Both requests are tagged with TAG, so onDestroy can
	 * cancel them.
	 */
	Handler handlerOngoingAcsRequest = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ongoingAcsRequest = new ActivityMapListRequest(MainActivity.catid,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								dissmissProgressDialog();
								Gson gson = new Gson();
								ActivityListEntity acList = gson.fromJson(
										response.toString(),
										ActivityListEntity.class);
								android.os.Message msg = new android.os.Message();
								msg.obj = acList.getActives();
								msg.what = 2;
								// Both lists are replaced before the redraw is posted, so
								// AddActivityCluster sees a consistent pair.
								activityList = acList.getActives();
								dreamList = acList.getDreams();
								// The redraw goes through a second handler, so cluster building
								// runs as its own message after this callback returns.
								handlerStateChanged.sendEmptyMessage(0);
								Log.e("map json", response.toString());
							}
						});
				ongoingAcsRequest.setTag(TAG);
				showProgressDialog();
				apiQueue.add(ongoingAcsRequest);
				break;
			case 1:
				ongoingAcsRequest = new ActivityMapListRequest(
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								Gson gson = new Gson();
								ActivityListEntity acList = gson.fromJson(
										response.toString(),
										ActivityListEntity.class);
								// Appends with no check for activities already present. dreamList
								// is not touched.
								activityList.addAll(acList.getActives());
								handlerStateChanged.sendEmptyMessage(0);
								Log.e("map json2", response.toString());
							}
						});
				ongoingAcsRequest.setTag(TAG);
				apiQueue.add(ongoingAcsRequest);
				break;
			}
		}
	};

	/**
	 * Every message triggers a rebuild; what and obj are ignored.
	 */
	Handler handlerStateChanged = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AddActivityCluster();
		}
	};

	private void initView(View view) {
		show_info = (RelativeLayout) view.findViewById(R.id.show_info);
		touch_close = (ImageView) view.findViewById(R.id.touch_close);
	}


	/**
	 * Initialises the shared ImageLoader with its default configuration, which the avatar and row
	 * images rely on. The close button undoes what onClick(Marker, List) did: it hides the overlay
	 * and makes the map touchable again.
	 */
	private void setView() {
		ImageLoaderConfiguration imageLoaderConfiguration = ImageLoaderConfiguration
				.createDefault(mContext);
		ImageLoader.getInstance().init(imageLoaderConfiguration);
		touch_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				show_info.setVisibility(View.GONE);
				mapView.setClickable(true);
				mapView.setEnabled(true);
			}
		});
	}

	/**
	 * aMap is fetched and wired only once per instance. The UI settings are reapplied on every
	 * call: scale bar shown, zoom buttons hidden, pan and pinch allowed.
	 */
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		mUiSettings = aMap.getUiSettings();
		mUiSettings.setScaleControlsEnabled(true);
		mUiSettings.setZoomControlsEnabled(false);
		mUiSettings.setScrollGesturesEnabled(true);
		mUiSettings.setZoomGesturesEnabled(true);
	}

	/**
	 * Registering this as LocationSource makes AMap call activate when the my-location layer turns
	 * on and deactivate when it turns off.
	 */
	private void setUpMap() {
		aMap.setOnMapClickListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setLocationSource(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.setMyLocationEnabled(true);
		setPositionMarker();
	}

	/**
	 * Acts only when MainActivity.order is 2. A logged-in user with an empty imgsrc gets the
	 * avatar-service image keyed by uid; one with an imgsrc gets that image. A logged-out user
	 * gets the bundled male default avatar.
	 */
	private void setPositionMarker() {
		if (MainActivity.order == 2) {
			if (UserManager.getInstance().isLogin()) {
				if ("".equals(UserManager.getInstance().getUserInfo().getImgsrc())) {
					setLoginPosition(
							"http://avatar.service.example/v3/api?protocol=10008&a="
									+ UserManager.getInstance().getUserInfo()
											.getUid());
				} else {
					System.out.println("====="
							+ UserManager.getInstance().getUserInfo()
									.getImgsrc());
					setLoginPosition(UserManager.getInstance().getUserInfo()
							.getImgsrc());
				}
			} else {
				setMyPosition(R.drawable.defaultavatarmale);
			}
		}
	}

	/**
	 * Loads the image asynchronously and sets the icon only on success. Failure or cancellation
	 * leaves the previous location style in place.
	 */
	private void setLoginPosition(String url) {
		ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				setMyPosition(loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	/**
	 * Builds the pin icon. The pin resource is decoded as a mutable ARGB_8888 copy so it can be
	 * drawn on. The avatar is cropped square, resized to the pin width minus 21 on both sides,
	 * rounded, and overlaid at offset (10, 10). Example: a 100px-wide pin gives a 79×79 avatar
	 * covering x 10 to 89.
	 */
	private void setMyPosition(Bitmap bm) {
		Bitmap pointerImg = BitmapFactory.decodeResource(getResources(),
				R.drawable.location_marker).copy(Bitmap.Config.ARGB_8888, true);
		Bitmap userImg = bm;
		userImg = ImgUtils.toSquareBitmap(userImg);
		userImg = ImgUtils.toRoundBitmap(ImgUtils.resizeImage(userImg,
				pointerImg.getWidth() - 21, pointerImg.getWidth() - 21));
		userImg = ImgUtils.overLay(pointerImg, userImg, 10, 10);

		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.radiusFillColor(android.graphics.Color
				.argb(10, 0, 0, 180));
		myLocationStyle.strokeColor(android.graphics.Color.argb(30, 0, 0, 180));
		myLocationStyle.strokeWidth(0f);

		// Anchor (0.5, 1) puts the bottom centre of the pin, its tip, on the fix. The accuracy
		// circle gets fill alpha 10 and stroke alpha 30 with zero stroke width.
		myLocationStyle.anchor(0.5f, 1);
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromBitmap(userImg));
		aMap.setMyLocationStyle(myLocationStyle);
	}

	/**
	 * Same composition as the Bitmap overload, but the avatar comes from a drawable resource. It
	 * is copied to a mutable ARGB_8888 bitmap before being cropped and rounded.
	 */
	private void setMyPosition(int res) {
		Bitmap pointerImg = BitmapFactory.decodeResource(getResources(),
				R.drawable.location_marker).copy(Bitmap.Config.ARGB_8888, true);
		Bitmap userImg = BitmapFactory.decodeResource(getResources(), res)
				.copy(Bitmap.Config.ARGB_8888, true);
		userImg = ImgUtils.toSquareBitmap(userImg);
		userImg = ImgUtils.toRoundBitmap(ImgUtils.resizeImage(userImg,
				pointerImg.getWidth() - 21, pointerImg.getWidth() - 21));
		userImg = ImgUtils.overLay(pointerImg, userImg, 10, 10);

		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.radiusFillColor(android.graphics.Color
				.argb(10, 0, 0, 180));
		myLocationStyle.strokeColor(android.graphics.Color.argb(30, 0, 0, 180));
		myLocationStyle.strokeWidth(0f);

		myLocationStyle.anchor(0.5f, 1);
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromBitmap(userImg));
		aMap.setMyLocationStyle(myLocationStyle);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// MapView has to receive each host lifecycle call itself; this method and the next three
		// forward them.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops and destroys the location client while paused. activate builds a new one when the
		// my-location layer asks again.
		deactivate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// An answer after this would build clusters for a fragment that has no activity left.
		apiQueue.cancelAll(TAG);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Registered in onCreateView, so each view leaves with its own receiver and listener.
		getActivity().unregisterReceiver(mReceiver);
		MainActivity.discAndMapneedRefresh = null;
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Fixes are dropped while no map listener is attached (after deactivate) and when latitude or
	 * longitude is exactly 0, which is treated as no fix. Each accepted fix moves the map's dot,
	 * updates aLocation and rebuilds the pin icon, so a logged-in avatar is reloaded on every fix.
	 * Only the first fix centres the camera at zoom 12.1.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null && amapLocation.getLatitude() != 0
					&& amapLocation.getLongitude() != 0) {
				mListener.onLocationChanged(amapLocation);
				aLocation = amapLocation;
				setPositionMarker();
				if (isLocated == 0) {
					aMap.moveCamera(CameraUpdateFactory
							.changeLatLng(new LatLng(amapLocation.getLatitude(),
									amapLocation.getLongitude())));
					aMap.moveCamera(CameraUpdateFactory.zoomTo(12.1f));
					isLocated = 1;
				}
			}
		}
	}

	/**
	 * Keeps the listener AMap passes in and creates a client only if none exists, in high-accuracy
	 * mode with this fragment as its listener.
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(mContext);
			mLocationOption = new AMapLocationClientOption();
			mlocationClient.setLocationListener(this);
			mLocationOption
					.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();
		}
	}

	/**
	 * Clearing mListener makes late callbacks no-ops. The client is set to null so the next
	 * activate creates a fresh one.
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	@Override
	public void onCameraChange(CameraPosition arg0) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition arg0) {

	}

	@Override
	public void onMapClick(LatLng arg0) {
	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		// Returns false, leaving the click unconsumed by this listener. Cluster taps reach
		// onClick(Marker, List) through ClusterOverlay instead.
		return false;
	}

	/**
	 * Converts dp to pixels by multiplying by the screen density and adding 0.5 before truncating.
	 * Example: 45dp at density 1.5 gives 67.5 + 0.5 = 68.
	 */
	public int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	   /**
	    * Runs only when MainActivity.order is 2. Each call creates a new overlay with a 45dp
	    * clustering radius and feeds it every activity and every show. Older overlays are only
	    * removed by the aMap.clear() in the refresh hook.
	    */
	   public void AddActivityCluster(){
	    	//传入聚合点的坐标
			if (MainActivity.order==2) {
				System.out.println("AddActivityCluster");
				ClusterOverlay clusterOverlay = new ClusterOverlay(aMap,
						DensityUtils.dip2px(MapFragment.this.getActivity().getApplicationContext(), 45f), MapFragment.this.getActivity().getApplicationContext());
				clusterOverlay.setClusterRenderer(this);
				clusterOverlay.setOnClusterClickListener(this);
				for (ActivityEntity a:activityList) {
					// Coordinates arrive as strings. A value that is not numeric throws
					// NumberFormatException here, and no cluster item after it is added.
					// Activities fill the first slot of ActivityCluster and leave the second null.
					ActivityCluster aCluster = new ActivityCluster(new LatLng(Double.parseDouble(a.getLatitude()), Double.parseDouble(a.getLongitude())), a, null);
					clusterOverlay.addClusterItem(aCluster);
				}
				for (DreamShowEntity d : dreamList) {
					// Shows fill the second slot and leave the first null.
					clusterOverlay.addClusterItem(new ActivityCluster(new LatLng(Double.parseDouble(d.getLatitude()), Double.parseDouble(d.getLongitude())), null, d));
				}
	    	}
	    }
	 /**
     * 点击聚合点后触发
     * @param marker 点击的marker
     * @param clusterItems 点中的clusterItem列表
     */
    @Override
    public void onClick(Marker marker, List<ClusterItem> clusterItems) {

		// The map stops taking touches while the overlay is open; the touch_close handler in
		// setView restores them.
		show_info.setVisibility(View.VISIBLE);
		// 点击后不可移动
		mapView.setClickable(false);
		mapView.setEnabled(false);
		// Only the first item decides which list is filled: activities, or else shows.
		if (clusterItems.get(0).getDe().getStatus() == -2) {
			showAcInfoList.setVisibility(View.VISIBLE);
			showDrInfoList.setVisibility(View.GONE);
			acInfoAdapter = new MapAcInfoAdapter(mContext, clusterItems,
					apiQueue);
			if (acInfoAdapter != null) {
				showAcInfoList.setAdapter(acInfoAdapter);
			}
		} else {
			showAcInfoList.setVisibility(View.GONE);
			showDrInfoList.setVisibility(View.VISIBLE);
			// MapDrInfoAdapter takes getDe() from every item in the cluster.
			showDrInfoList.setAdapter(new MapDrInfoAdapter(mContext, clusterItems, apiQueue));
		}
    	
    }
    

    /**
     * 获取绘制图标
     * @param clusterNum 聚合item数量
     * @param clusterItems marker中的item列表
     * @return 绘制图标
     */
    @Override
    public Drawable getDrawAble(int clusterNum, List<ClusterItem> clusterItems) {
    	
    	 // For one item, a getDe() status of -2 selects the category icon, in its red variant when
    	 // redpacket is above 0; otherwise a getAe() redpacket of -2 selects the show icon. For
    	 // two or more items, status -2 gives defaultcluster; redpacket -2 gives map_icon_dream at
    	 // 99 or more items and map_icon_dream_blank below. Example: 150 items gives
    	 // map_icon_dream, 5 gives the blank one. Every other case returns null.
    	 if (clusterNum == 1) {
 	        ClusterItem clusterItem= clusterItems.get(0);
 	        if (clusterItem.getDe().getStatus()==-2) {
 	        	return getSingleDrawable(clusterItems.get(0).getAe().getCatid(), clusterItems.get(0).getAe().getRedpacket()>0?true:false);
 			}
 	        else if (clusterItems.get(0).getAe().getRedpacket() ==-2) {
 	        	return getResources().getDrawable(R.drawable.map_icon_dream);
 			}
 	    } else if (2 <= clusterNum) {
 	    	if (clusterItems.get(0).getDe().getStatus() ==-2) {
 				return getResources().getDrawable(R.drawable.defaultcluster);
 			}
 	    	else if (clusterItems.get(0).getAe().getRedpacket() ==-2) {
 	    		if (clusterNum>=99) {
 	    			return getResources().getDrawable(R.drawable.map_icon_dream);
 				}
 	    		return getResources().getDrawable(R.drawable.map_icon_dream_blank);
 			}
 	    }
    	
		return null;
    	
    }
    
    /**
     * Category ids 1 to 7 map to shop, outdoor, tour, party, diy, share and school icons, each
     * with a _red variant when isRed is true. Any other id returns null.
     */
    private Drawable getSingleDrawable(int catId,Boolean isRed){
    	Drawable drawable1;
		switch(catId) {
		case 1:
			if (isRed) {
				drawable1 = getResources().getDrawable(R.drawable.map_icon_shop_red);
			}
			else{
				drawable1 = getResources().getDrawable(R.drawable.map_icon_shop);
			}
			return drawable1;
		case 2:
			if (isRed) {
				drawable1 = getResources().getDrawable(R.drawable.map_icon_outdoor_red);
			}
			else{
				drawable1 = getResources().getDrawable(R.drawable.map_icon_outdoor);
			}
			return drawable1;
		case 3:
			if (isRed) {
				drawable1 = getResources().getDrawable(R.drawable.map_icon_tour_red);
			}
			else{
				drawable1 = getResources().getDrawable(R.drawable.map_icon_tour);
			}
			return drawable1;
		case 4:
			if (isRed) {
				drawable1 = getResources().getDrawable(R.drawable.map_icon_party_red);
			}
			else{
				drawable1 = getResources().getDrawable(R.drawable.map_icon_party);
			}
			return drawable1;
		case 5:
			if (isRed) {
				drawable1 = getResources().getDrawable(R.drawable.map_icon_diy_red);
			}
			else{
				drawable1 = getResources().getDrawable(R.drawable.map_icon_diy);
			}
			return drawable1;
		case 6:
			if (isRed) {
				drawable1 = getResources().getDrawable(R.drawable.map_icon_share_red);
			}
			else{
				drawable1 = getResources().getDrawable(R.drawable.map_icon_share);
			}
			return drawable1;
		case 7:
			if (isRed) {
				drawable1 = getResources().getDrawable(R.drawable.map_icon_school_red);
			}
			else{
				drawable1 = getResources().getDrawable(R.drawable.map_icon_school);
			}
			return drawable1;
		}
		drawable1 = null;
		return drawable1;
	}
    /**地图广播接收类
	 */
	public class MapLoginReceiver extends BroadcastReceiver{
		private final String TAG = "MapLoginReceiver";
		@Override
		public void onReceive(Context context, Intent intent) {
			// Rebuilds the location icon whenever the broadcast arrives.
			setPositionMarker();
		}
	}
	/**
	 * Lists the activities of the tapped cluster, one row each. For an empty cluster, infos stays
	 * null and getCount reports 0.
	 */
	private class MapAcInfoAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<ActivityEntity> infos;
		private RequestQueue queue;
		private DisplayImageOptions options;

		public MapAcInfoAdapter(Context c,
				List<ClusterItem> clusterItems, RequestQueue queue) {
			ArrayList<ActivityEntity> newList = new ArrayList<ActivityEntity>();
			if (clusterItems.size() > 0) {
				int s = 0;
				for (ClusterItem c2 : clusterItems) {
					System.out.println("===========cluster" + s
							+ "=============");
					System.out.println(c2.getAe().toString());
					// Collects getAe() from every item in order; these rows are what getView
					// binds.
					newList.add(c2.getAe());
					s++;
				}
				infos = newList;
				for (int i = 0; i < infos.size(); i++) {
					System.out.println("++++++++++list+++++++++");
					System.out.println(infos.get(i).toString());
				}
			}
			mContext = c;
			this.queue = queue;
			options = new DisplayImageOptions.Builder().build();
		}

		@Override
		public int getCount() {
			return infos == null ? 0 : infos.size();
		}

		@Override
		public Object getItem(int position) {
			return infos == null ? null : infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Holder of the row currently being bound, reassigned on every getView call.
		 */
		private AcViewHolder holder;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when no recycled view is given, caching its child views in the
			// tag; recycled rows reuse the tag.
			final ActivityEntity acEntity = infos.get(position);
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.map_ac_info_list, null);

				holder = new AcViewHolder();
				holder.mImg = (ImageView) convertView.findViewById(R.id.m_pic);
				holder.mTit = (TextView) convertView
						.findViewById(R.id.m_title);
				holder.redLogo = (ImageView) convertView
						.findViewById(R.id.red_logo);
				holder.mDis = (TextView) convertView
						.findViewById(R.id.m_distance);
				holder.sTime = (TextView) convertView
						.findViewById(R.id.m_time_start);
				holder.fTime = (TextView) convertView
						.findViewById(R.id.m_time_finish);
				holder.mAddr = (TextView) convertView
						.findViewById(R.id.m_address);
				holder.mPrice = (TextView) convertView
						.findViewById(R.id.m_price);
				holder.mAmt = (TextView) convertView
						.findViewById(R.id.m_amount);
				holder.mCat = (TextView) convertView.findViewById(R.id.m_cat);
				holder.layout = (LinearLayout) convertView
						.findViewById(R.id.map_ac_layout);
				convertView.setTag(holder);
			} else {
				holder = (AcViewHolder) convertView.getTag();
			}
			AcImageEntity entity;
			// Only the first image is shown. An activity with an empty image list throws
			// IndexOutOfBoundsException here.
			entity = acEntity.getImgs().get(0);
			ImageLoader.getInstance().displayImage(
					acEntity.getImgs().get(0).getImg(), holder.mImg);

			String mTitle = acEntity.getAcname();
			holder.mTit.setText(mTitle);
			if (acEntity.getRedpacket() > 0) {
				holder.redLogo.setVisibility(View.VISIBLE);
			} else {
				holder.redLogo.setVisibility(View.INVISIBLE);
			}
			// 位置单独处理
			mPosition = new LatLng(Double.parseDouble(acEntity.getLatitude()),
					Double.parseDouble(acEntity.getLongitude()));

			if (aLocation == null) {
				holder.mDis.setText("暂无");
			} else {
				// calculateLineDistance returns metres, divided here into kilometres. The ".0"
				// pattern keeps one decimal and drops a leading zero, so 300 m shows as ".3km" and
				// 1234 m as "1.2km".
				float mDistance = AMapUtils.calculateLineDistance(mPosition,
						new LatLng(aLocation.getLatitude(), aLocation
								.getLongitude())) / 1000;
				DecimalFormat df = new DecimalFormat(".0");
				holder.mDis.setText(new StringBuilder()
						.append(df.format(mDistance)).append("km").toString());
			}
			// Begin and end times are parsed as doubles and rounded to long before formatting with
			// DateUtils.getDateToShortString.
			Double startTime = Double.parseDouble(acEntity.getBegintime());
			holder.sTime.setText(DateUtils.getDateToShortString(Math
					.round(startTime)));

			Double finishTime = Double.parseDouble(acEntity.getEndtime());
			holder.fTime.setText(DateUtils.getDateToShortString(Math
					.round(finishTime)));
			String mAddress;
			// address1 与 address2 相同时不重复显示
			if (acEntity.getAddress1().equals(acEntity.getAddress2())) {
				// Example: address1 "A", address2 "A", address3 "X" gives "AX"; with address2 "B"
				// it gives "ABX".
				mAddress = new StringBuilder().append(acEntity.getAddress1())
						.append(acEntity.getAddress3()).toString();
			} else {
				mAddress = new StringBuilder().append(acEntity.getAddress1())
						.append(acEntity.getAddress2())
						.append(acEntity.getAddress3()).toString();
			}
			holder.mAddr.setText(mAddress);
			// 按付费类型显示价格
			if (acEntity.getPaycat() == 3) {

				// paycat 3 shows "AA", 2 shows "￥" plus the price, and 1 shows "免费".
				holder.mPrice.setText("AA");
			}
			if (acEntity.getPaycat() == 2) {
				holder.mPrice.setText(new StringBuilder().append("￥")
						.append(acEntity.getPrice()).toString());
			}
			if (acEntity.getPaycat() == 1) {
				holder.mPrice.setText("免费");
			}
			int mAmount = acEntity.getExperiencecount();
			// An experiencecount of 0 shows "不限"; any other count n shows "n人".
			if (mAmount == 0) {
				holder.mAmt.setText("不限");
			} else {
				holder.mAmt.setText(new StringBuilder().append(mAmount)
						.append("人").toString());
			}

			holder.mCat.setText(acEntity.getCatname());

			holder.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// A row tap opens OngoingAcDetail, passing the activity's acid as the
					// "activityID" extra.
					Intent intent = new Intent();
					intent.putExtra("activityID", acEntity.getAcid());
					intent.setClass(mContext, OngoingAcDetail.class);
					startActivity(intent);
				}
			});

			return convertView;
		}

		private class AcViewHolder {
			public ImageView mImg;
			public TextView mTit;
			public ImageView redLogo;
			public TextView mDis;
			public TextView sTime;
			public TextView fTime;
			public TextView mAddr;
			public TextView mPrice;
			public TextView mAmt;
			public TextView mCat;

			public LinearLayout layout;
		}
	}
	/**
	 * Lists the shows of the tapped cluster, using the same null-infos rule as MapAcInfoAdapter
	 * for empty input.
	 */
	private class MapDrInfoAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<DreamShowEntity> infos;
		private RequestQueue queue;
		private DisplayImageOptions options;

		public MapDrInfoAdapter(Context c,
				List<ClusterItem> clusterItems, RequestQueue queue) {
			ArrayList<DreamShowEntity> newList = new ArrayList<DreamShowEntity>();
			if (clusterItems.size() > 0) {
				for (ClusterItem c2 : clusterItems) {
					newList.add(c2.getDe());
				}
				infos = newList;
			}
			mContext = c;
			this.queue = queue;
			options = new DisplayImageOptions.Builder().build();
		}

		@Override
		public int getCount() {
			return infos == null ? 0 : infos.size();
		}

		@Override
		public Object getItem(int position) {
			return infos == null ? null : infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private DrViewHolder holder;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final DreamShowEntity drEntity = infos.get(position);
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.map_dr_info_list, null);
				holder = new DrViewHolder();
				holder.head_img = (ImageView) convertView.findViewById(R.id.head_img);
				holder.username = (TextView) convertView
						.findViewById(R.id.dr_username);
				holder.content = (TextView) convertView.findViewById(R.id.dr_content);
				holder.layout = (LinearLayout) convertView
						.findViewById(R.id.map_dr_layout);
				convertView.setTag(holder);
			} else {
				holder = (DrViewHolder) convertView.getTag();
			}
			// For the logged-in user's own show, the avatar follows the same rule as
			// setPositionMarker. Every other show uses the avatar-service image keyed by the
			// show's uid.
			if (UserManager.getInstance().isLogin()&&drEntity.getUid()==UserManager.getInstance().getUserInfo().getUid()) {
				if ("".equals(UserManager.getInstance().getUserInfo().getImgsrc())) {
					ImageLoader.getInstance().displayImage("http://avatar.service.example/v3/api?protocol=10008&a="+UserManager.getInstance().getUserInfo().getUid(),
							holder.head_img);
				} else {
					ImageLoader.getInstance().displayImage(UserManager.getInstance().getUserInfo().getImgsrc(),
							holder.head_img);
				}
			}else {
				ImageLoader.getInstance().displayImage("http://avatar.service.example/v3/api?protocol=10008&a="+drEntity.getUid(),
						holder.head_img);
			}
			holder.username.setText(drEntity.getUsername());
			holder.content.setText(drEntity.getTitle());

			holder.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Opens CommentDetailActivity through getIntent2Me with the show's dreamid,
					// the key "dreamid", the title "详情" and the show entity.
					startActivity(CommentDetailActivity.getIntent2Me(getActivity(), drEntity.dreamid,
							"dreamid", "详情", drEntity));
				}
			});

			return convertView;
		}

		private class DrViewHolder {

			public ImageView head_img;
			public TextView username;
			public TextView content;
			public LinearLayout layout;
		}
	}

}
