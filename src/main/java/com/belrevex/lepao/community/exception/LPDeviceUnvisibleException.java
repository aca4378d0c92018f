/*
 * Device-not-found exception whose message is fixed, whatever the inherited message field holds.
 */
package com.belrevex.lepao.community.exception;

public class LPDeviceUnvisibleException extends LPCommunicationException {

	public String getMessage() {
		return "未检测到设备";
	}

}
