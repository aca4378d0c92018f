/* Stand-in for the Tencent Weibo Android SDK (com.tencent.weibo.sdk.android; outside code that can't be had here):
 * the web authorization screen. There is no Weibo server to sign in with here, so it finishes
 * at once with RESULT_CANCELED and stores no token. */
package com.tencent.weibo.sdk.android.component;

import android.app.Activity;
import android.os.Bundle;

public class Authorize extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
