/*
 * Shows a ViewPager of images loaded by URL through ImageLoader, with a bottom strip holding the
 * current page's caption and one dot per image. The page change listener calls showPage, which
 * updates the caption and highlights the current dot. While the view is attached and has more than
 * one image, slideTask turns to the next page every SLIDE_DELAY milliseconds, wraps to the first
 * page, and reposts itself. Detaching cancels it.
 */
package com.pelvenor.app.widget.metaire;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvenor.app.entity.SlideImgEntity;
import com.pelvenor.app.util.DensityUtils;

import java.util.ArrayList;

/**
 * 首页轮播图：一页一张图，底部是标题和指示点，显示时每隔几秒自动翻到下一页。
 * slides 是这些图对应的数据，和 imageUrls 一一对应，这里只用 imageUrls 显示。
 */
public class SlideShowView extends FrameLayout {
	/**
	 * Milliseconds between automatic page turns.
	 */
	private static final long SLIDE_DELAY = 4000;

	private final String[] imageUrls;
	private final ArrayList<String> captions;
	private final ViewPager viewPager;
	private final TextView captionView;
	private final ArrayList<View> dots = new ArrayList<View>();

	private final Runnable slideTask = new Runnable() {
		@Override
		public void run() {
			// Wraps after the last page, so with 3 images page 2 goes to 0; the task is only
			// posted when there are more than one image, so the modulus is never zero.
			viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageUrls.length);
			postDelayed(this, SLIDE_DELAY);
		}
	};

	public SlideShowView(Context context, String[] imageUrls, ArrayList<String> captions,
			ArrayList<SlideImgEntity> slides) {
		super(context);
		// Null input becomes empty, which gives a pager with no pages and no dots.
		this.imageUrls = imageUrls == null ? new String[0] : imageUrls;
		this.captions = captions == null ? new ArrayList<String>() : captions;

		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		LinearLayout bottom = new LinearLayout(context);
		bottom.setOrientation(LinearLayout.HORIZONTAL);
		bottom.setGravity(Gravity.CENTER_VERTICAL);
		bottom.setBackgroundColor(0x33000000);
		int pad = DensityUtils.dip2px(context, 8);
		bottom.setPadding(pad, pad / 2, pad, pad / 2);
		captionView = new TextView(context);
		captionView.setTextColor(Color.WHITE);
		captionView.setSingleLine(true);
		// Zero width with weight 1 lets the caption take whatever room the dots leave.
		bottom.addView(captionView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		int dotSize = DensityUtils.dip2px(context, 6);
		for (int i = 0; i < this.imageUrls.length; i++) {
			View dot = new View(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
			// Each dot has a left margin equal to its own size.
			lp.leftMargin = dotSize;
			bottom.addView(dot, lp);
			dots.add(dot);
		}
		addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return SlideShowView.this.imageUrls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is the ImageView itself, as returned by instantiateItem.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(getContext());
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Each page gets a new ImageView that ImageLoader fills; destroyItem removes it
				// again.
				ImageLoader.getInstance().displayImage(SlideShowView.this.imageUrls[position], iv);
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Sets the first caption and dot before any page change event arrives.
		showPage(0);
	}

	/** 更新标题和指示点 */
	private void showPage(int position) {
		// A missing or null caption shows as empty text.
		String caption = position < captions.size() ? captions.get(position) : "";
		captionView.setText(caption == null ? "" : caption);
		for (int i = 0; i < dots.size(); i++) {
			GradientDrawable d = new GradientDrawable();
			d.setShape(GradientDrawable.OVAL);
			// Each dot gets a new drawable: white for the current page and a second color for the
			// others.
			d.setColor(i == position ? Color.WHITE : 0x80FFFFFF);
			dots.get(i).setBackgroundDrawable(d);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing first keeps repeated attaches from running two copies of the task.
		removeCallbacks(slideTask);
		if (imageUrls.length > 1) {
			postDelayed(slideTask, SLIDE_DELAY);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the task so it does not keep reposting while detached.
		removeCallbacks(slideTask);
		super.onDetachedFromWindow();
	}
}
