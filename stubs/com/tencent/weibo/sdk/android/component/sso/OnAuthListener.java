/* Stand-in for the Tencent Weibo Android SDK (com.tencent.weibo.sdk.android; outside code that can't be had here):
 * receives the outcome of a sign-in through the Weibo app. */
package com.tencent.weibo.sdk.android.component.sso;

public interface OnAuthListener {

	void onWeiBoNotInstalled();

	void onWeiboVersionMisMatch();

	void onAuthFail(int result, String err);

	void onAuthPassed(String name, WeiboToken token);
}
