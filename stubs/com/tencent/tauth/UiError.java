/* Stand-in for the QQ open SDK (com.tencent.tauth; outside code that can't be had here):
 * the error a QQ call reports to IUiListener.onError. */
package com.tencent.tauth;

public class UiError {

	public int errorCode;
	public String errorMessage;
	public String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}
}
