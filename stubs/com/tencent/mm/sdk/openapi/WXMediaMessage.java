/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi; outside code that can't be had here):
 * a message with a media object and a thumbnail. */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	/** The content a message carries (an image, ...). */
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	/** Thumbnail image bytes. */
	public byte[] thumbData;
}
