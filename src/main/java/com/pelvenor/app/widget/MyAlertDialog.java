/*
 * Wraps a title-less Dialog built from a layout with a title, a message and two buttons. The
 * dialog is already showing when the constructor returns, and the setters fill it in place.
 * Subclasses pass their own layout through the protected constructor and reach the views through
 * dialog.
 */
package com.pelvenor.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelvenor.app.R;

/**
 * 确认对话框：构造时就显示，标题、内容、按钮随后设置，没设置的部分不显示
 */
public class MyAlertDialog {
	protected final Dialog dialog;
	private final TextView title;
	private final TextView message;
	private final Button positive;
	private final Button negative;

	public MyAlertDialog(Context context) {
		this(context, R.layout.alert_dialog);
	}

	/** 换一个布局：同样的标题和按钮，中间换成别的内容 */
	protected MyAlertDialog(Context context, int layout) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The setters use these four views without null checks, so a layout passed in needs every
		// id whose setter will run.
		dialog.setContentView(layout);
		title = (TextView) dialog.findViewById(R.id.dialog_title);
		message = (TextView) dialog.findViewById(R.id.dialog_message);
		positive = (Button) dialog.findViewById(R.id.dialog_positive);
		negative = (Button) dialog.findViewById(R.id.dialog_negative);
		dialog.show();
	}

	public void setTitle(String text) {
		title.setText(text);
		// Null or empty text hides the title, so its space collapses.
		title.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
	}

	public void setMessage(String text) {
		message.setText(text);
		message.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		positive.setText(text);
		positive.setOnClickListener(listener);
		// A button becomes visible only through its setter, so an unset one keeps the visibility
		// the layout gives it.
		positive.setVisibility(View.VISIBLE);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		negative.setText(text);
		negative.setOnClickListener(listener);
		negative.setVisibility(View.VISIBLE);
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
