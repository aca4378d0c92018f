/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi; outside code that can't be had here).
 * A plain share stand-in that lets the app's code run: the handle it makes plays an installed
 * WeChat app that takes every request. Nothing leaves the device; the last request handed over
 * (with its scene and picture path) and the app id it came with are kept in lastReq / lastAppId,
 * so a run can see which picture went where. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {

	/** The last request handed to WeChat by any handle (null until one is sent). */
	public static volatile BaseReq lastReq;
	/** The app id the handle that sent lastReq was registered with. */
	public static volatile String lastAppId;

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInApi(appId);
	}

	private static final class StandInApi implements IWXAPI {

		private String appId;

		StandInApi(String appId) {
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (req == null) {
				return false;
			}
			lastAppId = appId;
			lastReq = req;
			return true;
		}
	}
}
