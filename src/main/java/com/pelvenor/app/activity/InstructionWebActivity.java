/*
 * Shows a help or info page in a WebView: onCreate reads an int extra under "content", picks a
 * page address and a title for that value, and loads the address with JavaScript on and file
 * access off. Only the case 100 address also carries the signed-in user's uid and a rate value
 * derived from the display width and getDensity.
 */
package com.pelvenor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;
import com.pelvenor.app.manager.UserManager;

/**
 * 
 * @ClassName: InstructionWebActivity
 * @Description: 说明界面,用于该将原先的静态页面改成动态页面【用webview显示】。
 *
 */

public class InstructionWebActivity extends PPBaseActivity {

	private WebView webview;
	private View backView;
	private String urlString="";
	private int flag=100;
	private Intent intent;
	private Bundle bundle;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_instruction);
		titleView=(TextView)this.findViewById(R.id.tv_help_title);
		backView=this.findViewById(R.id.help_back_btn);
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		// Screen width in pixels feeds the rate value, which only the case 100 address uses.
		DisplayMetrics dm = new DisplayMetrics();  
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);  
		int screenWidth = dm.widthPixels;
		// getDensity returns densityDpi as an int and screenWidth is an int, so the division
		// truncates before widening to float: a 1080-pixel-wide screen at 480 dpi gives 1080/960 =
		// 1, so rate is 1.0.
		float rate = screenWidth/(getDensity() * 2);
		intent=this.getIntent();
		bundle=intent.getExtras();
		// The extra is read as an int; layout ids and the literals 10 and 100 select the page.
		// When none matches, urlString keeps its initial field value and no title is set here.
		switch (bundle.getInt("content")) {
		case R.id.play_instruction:
			
			urlString="http://api.service.example/pinpaV3/page/help/play.jsp";
			titleView.setText("玩法说明");
			break;
		case R.id.level_instruction:
			urlString="http://api.service.example/pinpaV3/page/help/level.jsp";
			titleView.setText("等级说明");
			break;
		case 10:
			urlString="http://api.service.example/pinpaV3/page/payrule/payrule.jsp";
			titleView.setText("新芽活动说明");
			break;
		case R.id.pay_instruction:
			urlString="http://api.service.example/pinpaV3/page/help/score.jsp";
			titleView.setText("趴币说明");
			break;
		// Needs a user held by UserManager, since its uid goes into the query string together with
		// rate and a fixed platform value.
		case 100:
			urlString="http://api.service.example/pinpaV3/mOwnerSay.jsp?uid="+ UserManager.getInstance().getUserInfo().getUid()+"&rate="+rate+"&platform=android";
			titleView.setText("我的店家说");
			break;

		}

		webview=(WebView)this.findViewById(R.id.wv_instruction);
		WebSettings webSettings=webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setBuiltInZoomControls(false);
		webview.loadUrl(urlString);
		
	}
	
	/**
	 * 获取机器自带的分辨率
	 */
	private int getDensity(){
			    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			    Log.d(TAG, "Density is " + displayMetrics.density + " densityDpi is " + displayMetrics.densityDpi+" height: "+displayMetrics.heightPixels+" width: "+displayMetrics.widthPixels);
			    // Only densityDpi is returned; the other metrics are just written to the log.
			    return displayMetrics.densityDpi;
	}
	
	/**
	 * Keeps link navigation inside the given WebView by loading the new address itself and
	 * returning true, so the system does not handle the link.
	 */
	private class webViewClient extends WebViewClient {  
        @Override  
        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
            view.loadUrl(url);  
            return true;
        }  
    }

}
