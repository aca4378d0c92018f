/*
 * Callback contract for HTTP results: success with a JSON object or a string, failure with either
 * form, or a timeout.
 */
package com.belrevex.magic.service;

import org.json.JSONObject;

public interface HttpResponseHandler {

	public void handler(int statusCode, JSONObject response);
	public void handler(int statusCode, String response);
	
	public void handlerError(Throwable e, JSONObject error);
	public void handlerError(Throwable e, String error);
	
	public void handlerTimeout();
}
