/* Stand-in for the com.easemob chat SDK (a chat server): the server is this in-memory object. It keeps
 * the accounts (user name and password), who is logged in, and one conversation per peer user name.
 * login answers its callback on the main looper: onSuccess when the account exists with that password,
 * else onError. sendMessage keeps the message in the conversation with its receiver and answers
 * onSuccess on the main looper. Test hook: hasAccount. */
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class EMChatManager {

	private static final int ERROR_INVALID_PASSWORD_OR_USER = 202;

	private static final EMChatManager INSTANCE = new EMChatManager();

	private final Map<String, String> accounts = new HashMap<String, String>();
	private String currentUser;
	private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	/** Blocking: the account is there when it returns. An existing user name is refused. */
	public synchronized void createAccountOnServer(String user, String password)
			throws EaseMobException {
		if (user == null || user.length() == 0 || accounts.containsKey(user)) {
			throw new EaseMobException("user name empty or already taken: " + user);
		}
		accounts.put(user, password);
	}

	public void login(final String user, final String password, final EMCallBack callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				boolean ok;
				synchronized (EMChatManager.this) {
					ok = password != null && password.equals(accounts.get(user));
					if (ok) {
						currentUser = user;
					}
				}
				if (callback == null) {
					return;
				}
				if (ok) {
					callback.onSuccess();
				} else {
					callback.onError(ERROR_INVALID_PASSWORD_OR_USER, "invalid user name or password");
				}
			}
		});
	}

	/** The nick name is not kept; false when no one is logged in. */
	public synchronized boolean updateCurrentUserNick(String nick) {
		return currentUser != null;
	}

	/** Loads the logged-in user's conversations: this server keeps them in memory, so there is nothing to load. */
	public void loadAllConversations() {
	}

	/** The conversation with a peer user name; an empty one the first time. */
	public synchronized EMConversation getConversation(String username) {
		EMConversation c = conversations.get(username);
		if (c == null) {
			c = new EMConversation();
			conversations.put(username, c);
		}
		return c;
	}

	public void sendMessage(EMMessage message, final EMCallBack callback) {
		getConversation(message.getTo()).addMessage(message);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess();
				}
			}
		});
	}

	/** Test hook. */
	public synchronized boolean hasAccount(String user) {
		return accounts.containsKey(user);
	}
}
