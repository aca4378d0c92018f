/* Stand-in for the Tencent Weibo Android SDK (com.tencent.weibo.sdk.android; outside code that can't be had here).
 * A plain share stand-in that lets the app's code run: there is no Weibo server here, so nothing
 * is posted. A post with a token and a picture is taken and answered as successful; what it was
 * handed (token, picture) is kept in lastAccessToken / lastPic, so a run can
 * see which picture went where. Without a token or picture the callback gets a failed result. */
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class WeiboAPI {

	/** The last post taken: its account's access token and its picture. */
	public static volatile String lastAccessToken;
	public static volatile Bitmap lastPic;

	private final AccountModel account;

	public WeiboAPI(AccountModel account) {
		this.account = account;
	}

	/**
	 * Posts a message with a picture; answers the callback at once.
	 *
	 * @param resultType the model class the answer would be parsed into (may be null)
	 */
	public void addPic(Context context, String content, String format, double longitude,
			double latitude, Bitmap pic, int syncFlag, int compatibleFlag,
			HttpCallback callback, Class<?> resultType, int requestType) {
		ModelResult result;
		if (account == null || account.getAccessToken() == null
				|| account.getAccessToken().length() == 0) {
			result = new ModelResult(false, "not authorized");
		} else if (pic == null) {
			result = new ModelResult(false, "no picture");
		} else {
			lastAccessToken = account.getAccessToken();
			lastPic = pic;
			result = new ModelResult(true, null);
		}
		if (callback != null) {
			callback.onResult(result);
		}
	}
}
