/*
 * An image carousel that advances every four seconds while it is attached and has more than one
 * image. initImgUrl installs an adapter that builds one click-reporting ImageView per URL and
 * resets the dots. startRoll arms the timer, which only posts once images are set, either
 * immediately or when the view is later attached, so call it after initImgUrl. The dot styles are
 * copied from the first two dots at construction and reapplied on each page change.
 */
package com.pelvenor.app.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 自动轮播的图片 ViewPager。dots 是页面指示点，调用方把第 0 个设成选中样式、
 * 其余设成未选中样式，翻页时这里沿用这两种背景。
 */
public class RollViewPager extends ViewPager {
	private static final long ROLL_DELAY = 4000;

	public interface OnViewClickListener {
		void viewClick(String clickUrl);
	}

	private final ArrayList<View> dots;
	private final OnViewClickListener listener;
	private final Drawable.ConstantState focusBg;
	private final Drawable.ConstantState blurBg;
	private ArrayList<String> imgUrls = new ArrayList<String>();
	/**
	 * Set by startRoll and never cleared here, which lets re-attaching to a window restart the
	 * timer.
	 */
	private boolean rolling = false;

	private final Runnable rollTask = new Runnable() {
		@Override
		public void run() {
			// Wraps to the first page after the last (with 3 images, page 2 goes to 0), then
			// reposts itself for the next step.
			if (imgUrls.size() > 1) {
				setCurrentItem((getCurrentItem() + 1) % imgUrls.size());
				postDelayed(this, ROLL_DELAY);
			}
		}
	};

	public RollViewPager(Context context, ArrayList<View> dots, OnViewClickListener listener) {
		super(context);
		// A null list is replaced by an empty one, so the dot code needs no null checks.
		this.dots = dots == null ? new ArrayList<View>() : dots;
		this.listener = listener;
		// Captured once: dot 0 supplies the selected style and dot 1 the unselected one. With
		// fewer dots or no background the style is null, and the dots it would apply to keep their
		// current background.
		focusBg = backgroundOf(0);
		blurBg = backgroundOf(1);
		setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private Drawable.ConstantState backgroundOf(int i) {
		if (i < dots.size() && dots.get(i).getBackground() != null) {
			return dots.get(i).getBackground().getConstantState();
		}
		return null;
	}

	private void showDot(int position) {
		for (int i = 0; i < dots.size(); i++) {
			Drawable.ConstantState bg = i == position ? focusBg : blurBg;
			if (bg != null) {
				// newDrawable gives each dot its own drawable instead of sharing one instance
				// across views.
				dots.get(i).setBackgroundDrawable(bg.newDrawable());
			}
		}
	}

	public void initImgUrl(ArrayList<String> urls) {
		// The caller's list is kept as is, not copied.
		imgUrls = urls == null ? new ArrayList<String>() : urls;
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imgUrls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				final String url = imgUrls.get(position);
				ImageView iv = new ImageView(getContext());
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.viewClick(url);
						}
					}
				});
				ImageLoader.getInstance().displayImage(url, iv);
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// The dots go back to the first page because the new adapter starts there.
		showDot(0);
	}

	/**
	 * 开始自动翻页，只在显示在窗口上、图片多于一张时翻
	 */
	public void startRoll() {
		rolling = true;
		scheduleRoll();
	}

	private void scheduleRoll() {
		// Removing any pending step first stops repeated calls from queueing more than one.
		removeCallbacks(rollTask);
		if (rolling && getWindowToken() != null && imgUrls.size() > 1) {
			postDelayed(rollTask, ROLL_DELAY);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		scheduleRoll();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancels the pending step so the carousel stops posting while it is off screen.
		removeCallbacks(rollTask);
		super.onDetachedFromWindow();
	}
}
