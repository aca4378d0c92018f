/* Stand-in for the Tencent Weibo Android SDK (com.tencent.weibo.sdk.android; outside code that can't be had here):
 * the outcome an API call hands to its HttpCallback. */
package com.tencent.weibo.sdk.android.model;

public class ModelResult {

	private final boolean success;
	private final String error;

	public ModelResult(boolean success, String error) {
		this.success = success;
		this.error = error;
	}

	@Override
	public String toString() {
		return success ? "ModelResult[success]" : "ModelResult[failed: " + error + "]";
	}
}
