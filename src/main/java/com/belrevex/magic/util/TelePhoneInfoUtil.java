/*
 * Collects device, app, screen and connection details as strings, read from Android system
 * services, Build constants or the network interfaces. The methods are independent and keep no
 * state. Most log a message through Logger2 before returning. Several return null or an empty
 * string when the system cannot supply a value, so callers must handle both.
 */
package com.belrevex.magic.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.belrevex.magic.core.Logger2;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class TelePhoneInfoUtil {
	
	private static final String TAG = "TelePhoneInfoUtil";

	/**
	 * Queries the device ID twice, once for the log line and once for the return value.
	 */
	public static String getUdid(Context context) {
		TelephonyManager phoneManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		Logger2.logInfo(TAG, "获取手机识别码---------->"
				+ phoneManager.getDeviceId());
		return phoneManager.getDeviceId();
	}

	public static String getVersion(Context context) {
		Logger2.logInfo(TAG, "获取客户端版本---------->" + Version.getVerName(context));

		return Version.getVerName(context);
	}

	public static String getPhoneVersion() {
		Logger2.logInfo(TAG, "获取手机sdk版本" + Build.VERSION.SDK_INT);
		// Concatenation turns the API level into text, so 19 becomes "19".
		return Build.VERSION.SDK_INT + "";
	}

	public static String getRatio(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Formats the default display as width*height in pixels, such as "1080*1920".
		String ratio = dm.widthPixels + "*" + dm.heightPixels;
		Logger2.logInfo(TAG, "获取屏幕分辨率" + ratio);
		return ratio;
	}

	public static String getPhoneType() {
		Logger2.logInfo(TAG, "获取手机型号" + Build.MODEL);
		return Build.MODEL;
	}

	public static String getDownloadSource() {
		Logger2.logInfo(TAG, "获取下载来源");
		return "sportapp.example";
	}

	/**
	 * Returns the first non-loopback address in enumeration order, which may be IPv4 or IPv6. It
	 * returns null when there is none or a SocketException occurs.
	 */
	public static String getUserIp() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						Logger2.logInfo(TAG, "获取用户Ip"
								+ inetAddress.getHostAddress().toString());
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			return null;
		}
		return null;
	}

	/**
	 * Returns "wifi" when any network whose type name is WIFI is connected. Otherwise it maps the
	 * mobile network type to "2G" or "3G", and types not listed give null.
	 */
	public static String getNetwork(Context context) {
		Logger2.logInfo(TAG, "获取网络信息");
		boolean wifiConnected = false;
		String strNetworkType = null;

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm != null) {
			NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
			if (networkInfo != null) {// 判断是否已连接WIFI
				// The loop does not stop at a match, but later entries never reset the flag.
				for (int i = 0; i < networkInfo.length; i++) {

					if (networkInfo[i].getTypeName().equals("WIFI")
							&& networkInfo[i].isConnected()) {
						wifiConnected = true;
						strNetworkType = "wifi";
					}
				}
			}
		}

		// Consulted only when no Wi-Fi connection was found, so Wi-Fi takes precedence over mobile
		// data.
		if (!wifiConnected) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			switch (tm.getNetworkType()) {
			/** Unknown network class */
			case TelephonyManager.NETWORK_TYPE_UNKNOWN: // 未能获取当前联网状态
				// Leaves strNetworkType null.
				break;
			/** Current network is GPRS */
			case TelephonyManager.NETWORK_TYPE_GPRS:
				strNetworkType = "2G";
				break;
			/** Current network is EDGE */
			case TelephonyManager.NETWORK_TYPE_EDGE:
				strNetworkType = "2G";
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				strNetworkType = "3G";
				break;
			/** Current network is EVDO rev 0 */
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				strNetworkType = "3G";
				break;
			/** Current network is EVDO rev A */
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				strNetworkType = "3G";
				break;
			/** Current network is HSDPA */
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				strNetworkType = "3G";
				break;
			/** Current network is HSUPA */
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				strNetworkType = "3G";
				break;
			/** Current network is HSPA */
			case TelephonyManager.NETWORK_TYPE_HSPA:
				strNetworkType = "3G";
				break;
			/** Current network is CDMA: Either IS95A or IS95B */
			case TelephonyManager.NETWORK_TYPE_CDMA:
				strNetworkType = "3G";
				break;
			/** Current network is 1xRTT */
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				strNetworkType = "3G";
				break;
			// Any type not listed above, LTE included, leaves strNetworkType null.
			default:
				break;
			}
		}
		return strNetworkType;
	}

	public static String getOP(Context context) {
		Logger2.logInfo(TAG, "获取运营商信息");
		TelephonyManager manager = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE));
		String operator = "";
		// The label is picked by a prefix match on the subscriber ID; a null ID or an unmatched
		// prefix returns the empty string.
		String imsi = manager.getSubscriberId();
		if (imsi != null) {
			// Two prefixes map to the same label; the first matching branch wins.
			if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
				operator = "中国移动";
			} else if (imsi.startsWith("46001")) {
				operator = "中国联通";
			} else if (imsi.startsWith("46003")) {
				operator = "中国电信";
			}

		}
		return operator;
	}

	// 获取手机号
	public static String getPhoneNumber(Context context) {
		TelephonyManager manager = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE));
		// getLine1Number is returned as is; it can be null or empty when the SIM does not provide
		// a number.
		String phone = manager.getLine1Number();
		return phone;
	}
}
