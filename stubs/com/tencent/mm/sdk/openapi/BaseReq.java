/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi; outside code that can't be had here):
 * the common part of a request sent to WeChat. */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

	/** Caller-chosen id that lets an answer be matched to its request. */
	public String transaction;
}
