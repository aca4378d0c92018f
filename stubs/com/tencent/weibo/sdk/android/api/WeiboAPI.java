/* Stand-in for the Tencent Weibo Android SDK (com.tencent.weibo.sdk.android; outside code that can't be had here).
 * A sharing service with no reachable server here: nothing can be posted, so every call answers
 * its HttpCallback with a failed ModelResult. */
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class WeiboAPI {

	private final AccountModel account;

	public WeiboAPI(AccountModel account) {
		this.account = account;
	}

	/**
	 * Posts a message with a picture. Answers at once with a failed result.
	 *
	 * @param resultType the model class the answer would be parsed into (may be null)
	 */
	public void addPic(Context context, String content, String format, double longitude,
			double latitude, Bitmap pic, int syncFlag, int compatibleFlag,
			HttpCallback callback, Class<?> resultType, int requestType) {
		String error;
		if (account == null || account.getAccessToken() == null
				|| account.getAccessToken().length() == 0) {
			error = "not authorized";
		} else if (pic == null) {
			error = "no picture";
		} else {
			error = "weibo service not available";
		}
		if (callback != null) {
			callback.onResult(new ModelResult(false, error));
		}
	}
}
