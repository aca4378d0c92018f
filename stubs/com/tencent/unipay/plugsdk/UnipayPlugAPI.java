/* Stand-in for the Tencent Unipay plug-in SDK (com.tencent.unipay.plugsdk; outside code that can't be had here).
 * A billing stand-in: there is no payment service here, so no payment can ever succeed. Every
 * SaveGoods call is answered, on a background thread (as a Binder callback would be), with
 * resultCode RESULT_FAILED (-1) and payState PAY_STATE_UNPAID; resultCode 0 (paid) is never
 * reported. */
package com.tencent.unipay.plugsdk;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

public class UnipayPlugAPI {

	private static final String TAG = "UnipayPlugAPI";

	/** resultCode of a payment that did not go through. */
	public static final int RESULT_FAILED = -1;
	/** payState of an order that was not paid. */
	public static final int PAY_STATE_UNPAID = 1;
	/** payChannel when no channel was used. */
	public static final int PAY_CHANNEL_NONE = -1;

	private final Context context;
	private IUnipayServiceCallBack callBack;
	private boolean bound;
	private String env = "release";
	private String offerId;
	private boolean logEnable;

	public UnipayPlugAPI(Context context) {
		this.context = context;
	}

	public synchronized void setCallBack(IUnipayServiceCallBack callBack) {
		this.callBack = callBack;
	}

	public synchronized void bindUnipayService() {
		bound = true;
	}

	public synchronized void unbindUnipayService() {
		bound = false;
	}

	public synchronized void setEnv(String env) {
		this.env = env;
	}

	public synchronized void setOfferId(String offerId) {
		this.offerId = offerId;
	}

	public synchronized void setLogEnable(boolean enable) {
		this.logEnable = enable;
	}

	/**
	 * Starts buying goods. The answer always reports the payment as failed and unpaid.
	 *
	 * @throws RemoteException when the service is not bound
	 */
	public void SaveGoods(String userId, String userKey, String sessionId, String sessionType,
			String zoneId, String pf, String pfKey, String tokenUrl, byte[] resData,
			String reserv) throws RemoteException {
		final IUnipayServiceCallBack cb;
		synchronized (this) {
			if (!bound) {
				throw new RemoteException("unipay service not bound");
			}
			cb = callBack;
			if (logEnable) {
				Log.i(TAG, "SaveGoods env=" + env + " offerId=" + offerId
						+ ": no payment service available");
			}
		}
		if (cb == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					cb.UnipayCallBack(RESULT_FAILED, PAY_CHANNEL_NONE, PAY_STATE_UNPAID, 0, 0,
							"payment service not available", "");
				} catch (RemoteException e) {
					Log.w(TAG, "callback failed", e);
				}
			}
		}, "unipay-callback").start();
	}
}
