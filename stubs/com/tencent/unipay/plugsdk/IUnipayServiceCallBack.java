/* Stand-in for the Tencent Unipay plug-in SDK (com.tencent.unipay.plugsdk; outside code that can't be had here):
 * the callback the payment service calls, over Binder, with the outcome of a payment. */
package com.tencent.unipay.plugsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IUnipayServiceCallBack extends IInterface {

	void UnipayNeedLogin() throws RemoteException;

	void UnipayCallBack(int resultCode, int payChannel, int payState, int providerState,
			int saveNum, String resultMsg, String extendInfo) throws RemoteException;

	/** Local implementation base of the callback. */
	public static abstract class Stub extends Binder implements IUnipayServiceCallBack {

		public Stub() {
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
