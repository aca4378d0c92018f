/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi; outside code that can't be had here).
 * There is no WeChat app here: the handle it makes reports WeChat as not installed, and no
 * request can be delivered (registerApp and sendReq answer false). */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new NoWeChatApi(appId);
	}

	private static final class NoWeChatApi implements IWXAPI {

		private String appId;

		NoWeChatApi(String appId) {
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return false; // nothing to register with
		}

		@Override
		public boolean isWXAppInstalled() {
			return false;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			return false; // no WeChat app to hand the request to
		}
	}
}
