/*
 * Full-screen image viewer. A ViewPager adapter builds one ImageView per URL when the page is
 * needed, loads it through the shared ImageLoader, and removes it when the pager discards the
 * page. A text indicator shows the position as current/total; it is updated on each page change
 * and once at start.
 */
package com.pelvenor.app.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;

/**
 * 图片浏览：extra "image_urls"（String[]）逐张翻页，从 "image_index" 那张开始，点图片关闭
 */
public class ImagePagerActivity extends PPBaseActivity {

	private String[] urls;
	private TextView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		urls = getIntent().getStringArrayExtra("image_urls");
		// A missing extra becomes an empty array, so getCount and the indicator still work.
		if (urls == null) {
			urls = new String[0];
		}
		indicator = (TextView) findViewById(R.id.tv_image_indicator);
		ViewPager pager = (ViewPager) findViewById(R.id.vp_images);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page is its own ImageView, so comparing identity is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(mContext);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				ImageLoader.getInstance().displayImage(urls[position], iv);
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		int index = getIntent().getIntExtra("image_index", 0);
		pager.setCurrentItem(index);
		// Set directly so the indicator is right even when no page change is reported, as when
		// starting at index 0; e.g. index 2 of 5 URLs shows 3/5.
		showIndicator(index);
	}

	private void showIndicator(int position) {
		indicator.setText((position + 1) + "/" + urls.length);
	}
}
