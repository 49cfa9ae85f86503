/* Stand-in for the com.easemob chat SDK (a chat server): the answer to an asynchronous call. */
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onProgress(int progress, String status);

	void onError(int code, String message);
}
