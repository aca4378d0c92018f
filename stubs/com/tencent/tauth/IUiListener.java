/* Stand-in for the QQ open SDK (com.tencent.tauth; outside code that can't be had here):
 * the listener that receives the outcome of a QQ login or share. */
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {

	void onComplete(JSONObject response);

	void onError(UiError e);

	void onCancel();
}
