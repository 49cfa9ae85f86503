/*
 * One-to-one text chat screen. The peer id from the intent selects an EMChatManager conversation,
 * and that conversation's messages are copied as plain strings into the list adapter. Sending
 * builds a text message addressed to the peer. The SDK callback may arrive off the UI thread, so
 * success (clear input, reload list) and failure (toast) are posted back with runOnUiThread.
 * refresh is the only path that rebuilds the list from the conversation.
 */
package com.pelvenor.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.pelvenor.app.PPBaseActivity;
import com.pelvenor.app.R;

import java.util.ArrayList;

/**
 * 单聊（chatType 1）：和 userId（对方 uid）的会话，标题为 peer_name；发送的文字消息列在会话里
 */
public class ChatActivity extends PPBaseActivity {

	private EMConversation conversation;
	private String toChatUsername;
	private EditText et_input;
	/**
	 * Backing list shared with the adapter; refresh clears and refills it in place, so the adapter
	 * keeps the same reference.
	 */
	private ArrayList<String> messages = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		toChatUsername = getIntent().getStringExtra("userId");
		((TextView) findViewById(R.id.tv_chat_title)).setText(getIntent().getStringExtra("peer_name"));
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		et_input = (EditText) findViewById(R.id.et_chat_input);
		adapter = new ArrayAdapter<String>(mContext, R.layout.list_item_chat, messages);
		((ListView) findViewById(R.id.lv_chat)).setAdapter(adapter);
		refresh();
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = et_input.getText().toString().trim();
				// Input that is only whitespace trims to empty and sends nothing.
				if (content.length() > 0) {
					send(content);
				}
			}
		});
	}

	private void send(String content) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		message.setReceipt(toChatUsername);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The input is cleared only after a successful send, so a failed message
						// stays in the box for another try.
						et_input.setText("");
						refresh();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext, "发送失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	private void refresh() {
		messages.clear();
		// Rebuilds from the whole conversation each time instead of appending, so the list order
		// follows getAllMessages.
		for (EMMessage m : conversation.getAllMessages()) {
			messages.add(((TextMessageBody) m.getBody()).getMessage());
		}
		adapter.notifyDataSetChanged();
	}
}
