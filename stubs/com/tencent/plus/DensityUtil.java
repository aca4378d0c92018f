/* Stand-in for the small density helper shipped with the QQ open SDK sample
 * (com.tencent.plus; outside code that can't be had here): dp to pixel conversion with the
 * display density. */
package com.tencent.plus;

import android.content.Context;

public final class DensityUtil {

	private DensityUtil() {
	}

	/** Converts dp to pixels, rounded to the nearest pixel. */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + (dpValue >= 0 ? 0.5f : -0.5f));
	}
}
