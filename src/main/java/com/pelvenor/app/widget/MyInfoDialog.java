/*
 * Reuses the confirm dialog with an input layout, sending setMessage to the input field and
 * reading it back through getText.
 */
package com.pelvenor.app.widget;

import android.content.Context;
import android.widget.EditText;

import com.pelvenor.app.R;

/**
 * 带输入框的对话框：构造时就显示。setMessage 是输入框的初始内容，getText 取输入的文字
 */
public class MyInfoDialog extends MyAlertDialog {
	private final EditText edit;

	public MyInfoDialog(Context context) {
		super(context, R.layout.alert_dialog_inform);
		edit = (EditText) dialog.findViewById(R.id.dialog_edit);
	}

	@Override
	public void setMessage(String text) {
		edit.setText(text);
		// Moves the cursor to the end of the prefilled text.
		edit.setSelection(edit.getText().length());
	}

	public void setHint(String hint) {
		edit.setHint(hint);
	}

	public String getText() {
		return edit.getText().toString();
	}
}
