package com.belrevex.magic.util;

import android.content.Context;

import com.belrevex.magic.service.DoanloadUtils;

/**
 * Network state.
 */
public class NetUtil {

	/** True when there is an active, available network (same check as DoanloadUtils.hasNetwork). */
	public static boolean isNetworkAvailable(Context context) {
		return DoanloadUtils.hasNetwork(context);
	}
}
