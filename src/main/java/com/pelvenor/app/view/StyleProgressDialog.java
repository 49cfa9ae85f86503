/*
 * Builds a loading dialog from the loading_dialog layout with the given message, and overrides
 * show() so the image starts load_animation on every show; an exception thrown while showing is
 * logged instead of propagated.
 */
package com.pelvenor.app.view;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvenor.app.R;

public class StyleProgressDialog {
	/**
	 * Holds the most recently created dialog; each createLoadingDialog call overwrites it.
	 */
	public static Dialog dialog_;
	public static Dialog createLoadingDialog( String msg,Context context) {
		LayoutInflater  inflater=LayoutInflater.from(context);
		View v=inflater.inflate(R.layout.loading_dialog, null);
		final ImageView loadingImage = (ImageView) v.findViewById(R.id.img);
		final TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		// 加载动画
		final Animation loadingAnimation = AnimationUtils.loadAnimation(
				context, R.anim.load_animation);

		tipTextView.setText(msg);// 设置加载信息

		 dialog_ = new Dialog(context,R.style.loading_dialog) {
			public void show() {
				try {
					super.show();
					loadingImage.startAnimation(loadingAnimation);
				} catch (Exception e) {
					Log.e("my error", e.toString());
				}

			}
		};

		// The user can dismiss it with back.
		dialog_.setCancelable(true);
		dialog_.setContentView(v);// 设置布局
		return dialog_;
	}
}
