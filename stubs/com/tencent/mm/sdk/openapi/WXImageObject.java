/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi; outside code that can't be had here):
 * an image message content, given by the path of an image file. */
package com.tencent.mm.sdk.openapi;

public class WXImageObject implements WXMediaMessage.IMediaObject {

	public String imagePath;

	public void setImagePath(String path) {
		this.imagePath = path;
	}
}
