/*
 * Sends form-encoded POST requests through the async HTTP library and maps its callbacks onto the
 * app's HttpResponseHandler. post copies each map entry into RequestParams and adds one fixed
 * platform field. It then hands the request to a ResponseHandler, which forwards success bodies as
 * a JSON object or as a string. Failures go to handlerTimeout for socket timeouts and to
 * handlerError otherwise. ResponseHandler keeps a per-request flag so that a failure already
 * delivered through the JSON-object path is not delivered again. ResponseStringHandler is a
 * plain-text variant that forwards bodies as strings and every failure to handlerError.
 */
package com.belrevex.magic.service;

import android.os.Message;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpUtil {

	private static final String TAG = "HttpUtil";
	private JSONObject response;

	public void post(Map<String, String> params, String url, HttpResponseHandler httpResponseHandler) {

		// Each call builds its own client with a 10-second timeout, so requests share no
		// connection settings.
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10000);
		RequestParams requestParams = new RequestParams();
		Iterator<Entry<String, String>> keys = params.entrySet().iterator();
		while (keys.hasNext()) {
			Entry<String, String> entry = keys.next();
			String key = entry.getKey();
			String value = entry.getValue();
			requestParams.put(key, value);
			// Logs every parameter, value included, at info level.
			Log.i("HttpUtil.post", key + ":" + value);
		}
		// Added after the caller's entries, so every request carries this platform field.
		requestParams.put("genus", "android");
		client.post(url, requestParams, new ResponseHandler(httpResponseHandler));
	}

	public JSONObject getResponse() {
		return response;
	}

	public void setResponse(JSONObject response) {
		this.response = response;
	}

	class ResponseHandler extends JsonHttpResponseHandler {

		private HttpResponseHandler httpResponseHandler;
		/**
		 * Reset before each failure is dispatched and set only by onFailure(Throwable,
		 * JSONObject). It tells handleFailureMessage whether the superclass already delivered the
		 * failure.
		 */
		private boolean failureDelivered;

		public ResponseHandler(HttpResponseHandler httpResponseHandler) {
			this.httpResponseHandler = httpResponseHandler;
		}

		@Override
		public void onStart() {
			Log.i("HttpUtil.ResponseHandler", "onStart");
			super.onStart();
		}

		@Override
		public void onFinish() {
			Log.i("HttpUtil.ResponseHandler", "onFinish");
			super.onFinish();
		}

		@Override
		protected void handleFailureMessage(Throwable e, String responseBody) {
			Log.i("HttpUtil.ResponseHandler", "handleFailureMessage:e = " + e + " , responseBody = " + responseBody);
			// Reset before the superclass runs, so a value left over from an earlier failure
			// cannot suppress this one.
			failureDelivered = false;
			super.handleFailureMessage(e, responseBody);
			// Only the JSONObject failure overload sets the flag. In every other case the failure
			// is forwarded below with the raw body text.
			if (failureDelivered) {
				return;
			}
			// Socket timeouts map to handlerTimeout; anything else goes to handlerError with the
			// body as a string.
			if (e instanceof SocketTimeoutException) {
				httpResponseHandler.handlerTimeout();
			} else {
				httpResponseHandler.handlerError(e, responseBody);
			}
		}

		@Override
		protected void handleMessage(Message msg) {
			Log.i("HttpUtil.ResponseHandler", "handleMessage:msg = " + msg);
			super.handleMessage(msg);
		}

		@Override
		public void onSuccess(int statusCode, String responseBody) {
			Log.i("HttpUtil.ResponseHandler", "onSuccess:statusCode = " + statusCode + ", content = " + responseBody);
			super.onSuccess(statusCode, responseBody);
			// A body that is not parsed as JSON is delivered through the string overload.
			httpResponseHandler.handler(statusCode, responseBody);
		}

		@Override
		public void onSuccess(int statusCode, JSONObject response1) {
			Log.i("HttpUtil.ResponseHandler", "onSuccess: statusCode = " + statusCode + ", response = "
					+ response1.toString());
			super.onSuccess(statusCode, response1);
			httpResponseHandler.handler(statusCode, response1);
		}

		@Override
		public void onSuccess(int statusCode, JSONArray response1) {
			Log.i("HttpUtil.ResponseHandler", "onSuccess: statusCode = " + statusCode + ", response = "
					+ response1.toString());
			super.onSuccess(statusCode, response1);
			// The interface has no array form, so a JSON array body is turned back into text and
			// delivered through the string overload.
			httpResponseHandler.handler(statusCode, response1.toString());
		}

		@Override
		public void onFailure(Throwable e, JSONArray errorResponse) {
			Log.i("HttpUtil.ResponseHandler", "onFailure: e = " + e + ", errorResponse = " + errorResponse.toString());
			super.onFailure(e, errorResponse);
			// Only timeouts are forwarded from this overload, and the flag is left unset here.
			if (e instanceof SocketTimeoutException) {
				httpResponseHandler.handlerTimeout();
			}
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			Log.i("HttpUtil.ResponseHandler", "onFailure: e = " + e + ", errorResponse = " + errorResponse.toString());
			super.onFailure(e, errorResponse);
			// Set so that handleFailureMessage does not dispatch this failure a second time.
			failureDelivered = true;

			if (e instanceof SocketTimeoutException) {
				httpResponseHandler.handlerTimeout();
			} else {
				httpResponseHandler.handlerError(e, errorResponse);
			}
		}

	}

	/**
	 * Handles bodies as plain text with no JSON parsing. Every failure, timeouts included, goes to
	 * handlerError with the raw body.
	 */
	class ResponseStringHandler extends AsyncHttpResponseHandler {

		private HttpResponseHandler httpResponseHandler;

		public ResponseStringHandler(HttpResponseHandler httpResponseHandler) {
			this.httpResponseHandler = httpResponseHandler;
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		protected void handleFailureMessage(Throwable e, String responseBody) {
			super.handleFailureMessage(e, responseBody);
			Log.i("HttpUtil.ResponseStringHandler", "handleFailureMessage:e = " + e + ", responseBody = "
					+ responseBody);
			httpResponseHandler.handlerError(e, responseBody);
		}

		@Override
		protected void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			super.onSuccess(statusCode, content);
			httpResponseHandler.handler(statusCode, content);
		}
	}

}
