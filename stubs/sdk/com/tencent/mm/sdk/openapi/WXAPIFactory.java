/* Stand-in for the com.tencent.mm.sdk SDK (billing): the link it makes accepts every request and
 * answers true, but nothing is ever paid and no answer comes back. Test hook: getLastReq, the request
 * sent last through any link. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

	private static volatile BaseReq lastReq;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				lastReq = req;
				return true;
			}
		};
	}

	/** Test hook: null before any request. */
	public static BaseReq getLastReq() {
		return lastReq;
	}
}
