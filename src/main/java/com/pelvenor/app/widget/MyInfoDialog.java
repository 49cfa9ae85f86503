package com.pelvenor.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvenor.app.R;

/**
 * 带输入框的对话框：构造时就显示。setMessage 是输入框的初始内容，getText 取输入的文字
 */
public class MyInfoDialog {
	private final Dialog dialog;
	private final TextView title;
	private final EditText edit;
	private final Button positive;
	private final Button negative;

	public MyInfoDialog(Context context) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_dialog_inform);
		title = (TextView) dialog.findViewById(R.id.dialog_title);
		edit = (EditText) dialog.findViewById(R.id.dialog_edit);
		positive = (Button) dialog.findViewById(R.id.dialog_positive);
		negative = (Button) dialog.findViewById(R.id.dialog_negative);
		dialog.show();
	}

	public void setTitle(String text) {
		title.setText(text);
		title.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
	}

	public void setMessage(String text) {
		edit.setText(text);
		edit.setSelection(edit.getText().length());
	}

	public void setHint(String hint) {
		edit.setHint(hint);
	}

	public String getText() {
		return edit.getText().toString();
	}

	public void setPositiveButton(String text, View.OnClickListener listener) {
		positive.setText(text);
		positive.setOnClickListener(listener);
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
