/*
 * Shows a title bar over a WebView and loads a URL; both come from the extras that getIntent2Me
 * sets, and the back button finishes.
 */
package com.pelvenor.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;

/**
 * 标题栏加网页（如用户协议）
 */
public class PPWebView extends PPBaseActivity {

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_web_instruction);
		((TextView) findViewById(R.id.tv_help_title)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.help_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.wv_instruction);
		// A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	/**
	 * The "url" and "title" keys must match those onCreate reads.
	 */
	public static Intent getIntent2Me(Context context, String url, String title) {
		Intent intent = new Intent(context, PPWebView.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		return intent;
	}
}
