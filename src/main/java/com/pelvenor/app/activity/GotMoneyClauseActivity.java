/*
 * Shows a clause page in a WebView, loading a fixed URL and keeping any links the user follows
 * inside the same view.
 */
package com.pelvenor.app.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;

public class GotMoneyClauseActivity extends PPBaseActivity {
    private WebView wv_clause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_got_money_clause);
        wv_clause= (WebView) findViewById(R.id.wv_clause);
        wv_clause.loadUrl("http://baidu.com");
        wv_clause.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation in this WebView rather
                // than handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings webSettings = wv_clause.getSettings();
        // Wide viewport together with overview mode scales the page out to fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
    }
}
