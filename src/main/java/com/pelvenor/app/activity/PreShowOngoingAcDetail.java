/*
 * Shows a read-only preview of an event that is still being created. Nearly all content comes from
 * static fields of AddEventActivity, and the author's name and avatar come from UserManager.
 * initView runs once in onCreate and fills each view in turn; back is the only interaction. The
 * only network loads are images and the owner-say web page.
 */
package com.pelvenor.app.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.manager.UserManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 活动预览界面
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class PreShowOngoingAcDetail extends PPBaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ac_detail);
		
		initView();
	}
	
	/**
	 * 初始化控件
	 */
	public void initView(){
		//活动海报
		if(AddEventActivity.upLoadbannerImgUrl != null){
			// The banner is loaded only when an uploaded image URL exists; otherwise the layout's
			// default image stays.
			ImageLoader.getInstance().displayImage(AddEventActivity.upLoadbannerImgUrl, (ImageView)findViewById(R.id.titleImg));
		}
		//用户头像
		if("".equals(UserManager.getInstance().getUserInfo().getImgsrc())){
			// An empty imgsrc switches to the server avatar endpoint keyed by uid. In both
			// branches the image is not cached on disk.
			ImageLoader.getInstance().displayImage("http://api.service.example/apiV3/api.do?protocol=10008&a=" + UserManager.getInstance().getUserInfo().getUid(), (ImageView)findViewById(R.id.activity_provider_img),
				new DisplayImageOptions.Builder().cacheOnDisk(false).build());
		} else {
			ImageLoader.getInstance().displayImage(UserManager.getInstance().getUserInfo().getImgsrc(), (ImageView)findViewById(R.id.activity_provider_img),
					new DisplayImageOptions.Builder().cacheOnDisk(false).build());
		}
		//活动标题
		((TextView)findViewById(R.id.tv_activity_name)).setText(AddEventActivity.themTitle);
		//作者署名
		((TextView)findViewById(R.id.ac_author)).setText(UserManager.getInstance().getUserInfo().getUsername());
		//活动开始结束时间
		if(AddEventActivity.startTime != null && AddEventActivity.finishTime != null){
			((TextView)findViewById(R.id.tv_acTimeBegin)).setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(AddEventActivity.startTime)));
			((TextView)findViewById(R.id.tv_acTimeEnd)).setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(AddEventActivity.finishTime)));
		
			//报名费用
			if(AddEventActivity.payTT == 1){
				((TextView)findViewById(R.id.tv_acCost)).setText("免费");
			} else if(AddEventActivity.payTT == 3) {
				// payTT 1 shows free and 3 shows AA with the amount only if it is positive; any
				// other value shows the amount alone and leaves the field untouched when it is
				// zero. Price is parsed as an int, and the fee is set only when both times are
				// present.
				if(AddEventActivity.price != null && Integer.parseInt(AddEventActivity.price) > 0){
					((TextView)findViewById(R.id.tv_acCost)).setText("AA ￥" + AddEventActivity.price);
		    	} else {
		    		((TextView)findViewById(R.id.tv_acCost)).setText("AA");
		    	}
			} else {
				if(AddEventActivity.price != null && Integer.parseInt(AddEventActivity.price) > 0){
					((TextView)findViewById(R.id.tv_acCost)).setText("￥" + AddEventActivity.price);
		    	}
			}
		}
		//限人数
		if(AddEventActivity.upLinePer > 0) {
			((TextView)findViewById(R.id.tv_acAllowedNum)).setText("限" + AddEventActivity.upLinePer + "人");
		} else {
			((TextView)findViewById(R.id.tv_acAllowedNum)).setText("不限");
		}
		
		//活动规格
		((WebView)findViewById(R.id.wv_acSpecifiction)).loadDataWithBaseURL(null, AddEventActivity.html, "text/html", "utf-8", null);
		
		//店主说
		if(AddEventActivity.eventTypeSelected != null){
			// The owner-say panel is hidden for any event type other than "1"; a null type leaves
			// it as laid out.
			if(!AddEventActivity.eventTypeSelected.equals("1")) {
				findViewById(R.id.RL_activity_detail_ownersay).setVisibility(View.GONE);
			} else {
				// Both operands are ints, so the division truncates before the float assignment: a
				// width of 1080 with densityDpi 480 gives 1080 / 960 = 1, so rate is 1.0.
				DisplayMetrics dm = new DisplayMetrics();
			  	getWindowManager().getDefaultDisplay().getMetrics(dm);
			  	final int screenWidth = dm.widthPixels;
			  	float rate = screenWidth / (getDensity() * 2);
			  	
				((WebView)findViewById(R.id.wv_acOwnerSay)).loadUrl("http://api.service.example/apiV3/mOwnerSay.jsp?uid="+ UserManager.getInstance().getUserInfo().getUid() +"&rate=" + rate + "&platform=android");
			}
		}
		//报名者申请表
		((TextView)findViewById(R.id.tv_acForm)).setText(AddEventActivity.userDesc);
		
		// The address is only overwritten when one was entered; redP above zero reveals the
		// red-packet image row.
		if(AddEventActivity.detailAddr_ != null){
			((TextView)findViewById(R.id.tv_acAddress)).setText(AddEventActivity.detailAddr_);
		}
		if(AddEventActivity.redP > 0){
			findViewById(R.id.LL_activity_redpacket_img_list).setVisibility(View.VISIBLE);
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
		  // Returns densityDpi, for example 480, rather than the scale factor in density, and logs
		  // the full metrics.
		  DisplayMetrics displayMetrics =
				  getResources().getDisplayMetrics();
		  Log.d(TAG, "Density is " + displayMetrics.density + " densityDpi is "
				  + displayMetrics.densityDpi + " height: "
				  + displayMetrics.heightPixels + " width: " + displayMetrics.widthPixels);
		  return displayMetrics.densityDpi;
	  }
}
