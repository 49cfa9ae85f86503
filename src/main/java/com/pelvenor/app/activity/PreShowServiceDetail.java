/*
 * Shows a read-only preview of a service that is still being created. Nearly all fields come from
 * static members of AddServiceActivity, and the author, shop, job and story come from
 * UserManager's current user. initView runs once from onCreate. Price displays as free when
 * servicePrice is 0 and otherwise as the rmb string followed by the value. Distance is computed
 * from MainActivity's last location. Extra store addresses open a separate list screen.
 */
package com.pelvenor.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.manager.UserManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 服务预览
 */
@SuppressLint("SetJavaScriptEnabled")
public class PreShowServiceDetail extends PPBaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_detail);
		
		initView();
	}
	
	/**
	 * 初始化控件
	 */
	public void initView(){
		//服务标题
		((TextView)findViewById(R.id.tv_activity_name)).setText(AddServiceActivity.title);
		//服务费用
		if((AddServiceActivity.servicePrice - 0) == 0) {
			((TextView)findViewById(R.id.tv_price)).setText("免费");
		} else {
			((TextView)findViewById(R.id.tv_price)).setText(getResources().getString(R.string.rmb) + AddServiceActivity.servicePrice);
		}
		//服务费用方式
		((TextView)findViewById(R.id.tv_unit)).setText("/" + AddServiceActivity.serviceUnit);
		//店铺位置
		if(AddServiceActivity.mainAddr == null) {
			((TextView)findViewById(R.id.tv_distance)).setText("定位失败");
			// With no main address, the distance shows the location-failed text and the km unit is
			// hidden.
			findViewById(R.id.service_km).setVisibility(View.GONE);
		} else {
			// When address1 and address2 are equal, address1 is left out so the same part is not
			// repeated: "A", "A", "B", "C" displays as "ABC".
			if(AddServiceActivity.mainAddr.getAddress1().equals(AddServiceActivity.mainAddr.getAddress2()) ){
				((TextView)findViewById(R.id.tv_service_addr)).setText(
						AddServiceActivity.mainAddr.getAddress2() +
						AddServiceActivity.mainAddr.getAddress3() +
						AddServiceActivity.mainAddr.getAddressDetail());
			} else {
				((TextView)findViewById(R.id.tv_service_addr)).setText(
						AddServiceActivity.mainAddr.getAddress1() + 
						AddServiceActivity.mainAddr.getAddress2() + 
						AddServiceActivity.mainAddr.getAddress3() + 
						AddServiceActivity.mainAddr.getAddressDetail());
			}
			// The distance needs the current location. calculateLineDistance returns meters, which
			// are divided by 1000 and shown to one decimal: 2360 m displays as "2.4".
			if(MainActivity.alocation != null){
				try {
					// Latitude and longitude are stored as strings. If parsing fails, the
					// exception is caught and the distance text keeps its layout default.
					float dis = AMapUtils.calculateLineDistance(
							MainActivity.alocation, new LatLng(Double.parseDouble(AddServiceActivity.mainAddr.getLatitude()), Double.parseDouble(AddServiceActivity.mainAddr.getLongitude())))
							 / (float) 1000 ;
					((TextView)findViewById(R.id.tv_distance)).setText(String.valueOf(String.format("%.1f", dis)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				((TextView)findViewById(R.id.tv_distance)).setText("定位失败");
				findViewById(R.id.service_km).setVisibility(View.GONE);
			}
		}
		//服务方式
		ImageView ivServiceType = (ImageView)findViewById(R.id.iv_service_type);
		TextView tvServiceType = (TextView)findViewById(R.id.tv_service_type);
		// Types 1, 2 and 3 select the offline, online and mail icon and label; any other value
		// leaves the layout defaults.
		switch (AddServiceActivity.serviceType) {
		case 1:
			ivServiceType.setImageResource(R.drawable.service_offline_selected);
			tvServiceType.setText(getResources().getString(R.string.service_type_offline) + "");
			break;
		case 2:
			ivServiceType.setImageResource(R.drawable.service_online_selected);
			tvServiceType.setText(getResources().getString(R.string.service_type_online) + "");
			break;
		case 3:
			ivServiceType.setImageResource(R.drawable.service_mail_selected);
			tvServiceType.setText(getResources().getString(R.string.service_type_mail) + "");
			break;
		default:
			break;
		}
		//用户头像
		if("".equals(UserManager.getInstance().getUserInfo().getImgsrc())){
			// An empty imgsrc falls back to the server avatar endpoint keyed by uid; neither image
			// is cached on disk.
			ImageLoader.getInstance().displayImage("http://api.service.example/apiV3/api.do?protocol=10008&a=" + UserManager.getInstance().getUserInfo().getUid(), (ImageView)findViewById(R.id.iv_author_img),
					new DisplayImageOptions.Builder().cacheOnDisk(false).build());
		} else {
			ImageLoader.getInstance().displayImage(UserManager.getInstance().getUserInfo().getImgsrc(), (ImageView)findViewById(R.id.iv_author_img),
					new DisplayImageOptions.Builder().cacheOnDisk(false).build());
		}
		//作者署名
		((TextView)findViewById(R.id.tv_activity_username)).setText(UserManager.getInstance().getUserInfo().getUsername());
		//商铺名字
		if(UserManager.getInstance().getUserInfo().getSname() != null){
			((TextView)findViewById(R.id.tv_acShop)).setText(UserManager.getInstance().getUserInfo().getSname());
		}
		//职务
		if(UserManager.getInstance().getUserInfo().getJob() != null){
			((TextView)findViewById(R.id.tv_acJob)).setText(UserManager.getInstance().getUserInfo().getJob());
		}
		// A positive redP reveals the red-packet image row; otherwise it keeps its layout
		// visibility.
		if(AddServiceActivity.redP > 0){
			findViewById(R.id.LL_activity_redpacket_img_list).setVisibility(View.VISIBLE);
		}
		//服务规格
		((WebView)findViewById(R.id.wv_acSpecifiction)).loadDataWithBaseURL(null, AddServiceActivity.html, "text/html", "utf-8", null);
		//报名者申请表
		((TextView)findViewById(R.id.tv_acForm)).setText(AddServiceActivity.userDesc);
		//店主说
		if(!UserManager.getInstance().getUserInfo().getMyStory().equals("")){
			((TextView)findViewById(R.id.wv_acOwnerSay)).setText(UserManager.getInstance().getUserInfo().getMyStory());
		}
		//小门店
		if(AddServiceActivity.addrBackList != null && AddServiceActivity.addrBackList.size() >= 1) {
			// The badge shows one more than the list size, so two extra addresses display "3". The
			// row becomes clickable only in this case.
			TextView tv_service_addrname = ((TextView)findViewById(R.id.tv_service_addrname));
			tv_service_addrname.setText((AddServiceActivity.addrBackList.size() + 1) + "");
			tv_service_addrname.setVisibility(View.VISIBLE);
			// Tapping the address row opens ServiceAddrListActivity with the extra address list
			// and the shop name.
			findViewById(R.id.rl_activity_addr).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
    				intent.putExtra("list", AddServiceActivity.addrBackList);
    				intent.putExtra("shopname", UserManager.getInstance().getUserInfo().getSname());
    				intent.setClass(mContext, ServiceAddrListActivity.class);
    				startActivity(intent);
				}
			});
		}
	}
	
	/**
	 * The back button is the only click handled; it closes the preview.
	 */
	public void onClick(View v){
		if(v.getId() == R.id.btn_back){
			finish();
		}
	}
	
	/**
	   * 获得屏幕的密度
	   * @return
	   */
	  private int getDensity() {
		  // Returns densityDpi, for example 480, rather than the scale factor, after logging
		  // density, densityDpi and screen size.
		  DisplayMetrics displayMetrics =
				  getResources().getDisplayMetrics();
		  Log.d(TAG, "Density is " + displayMetrics.density + " densityDpi is "
				  + displayMetrics.densityDpi + " height: "
				  + displayMetrics.heightPixels + " width: " + displayMetrics.widthPixels);
		  return displayMetrics.densityDpi;
	  }
}
