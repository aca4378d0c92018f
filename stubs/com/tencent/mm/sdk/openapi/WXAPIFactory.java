/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi; outside code that can't be had here).
 * A plain share stand-in that lets the app's code run: the handle it makes plays an installed
 * WeChat app that takes every request. Nothing leaves the device; the last request handed over
 * (with its scene and picture path) is kept in lastReq, so a run can see which picture went
 * where. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {

	/** The last request handed to WeChat by any handle (null until one is sent). */
	public static volatile BaseReq lastReq;

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInApi();
	}

	private static final class StandInApi implements IWXAPI {

		@Override
		public boolean registerApp(String appId) {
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
			lastReq = req;
			return true;
		}
	}
}
