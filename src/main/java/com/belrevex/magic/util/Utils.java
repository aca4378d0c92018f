package com.belrevex.magic.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number formatting helpers.
 */
public class Utils {

	/** Two decimals, e.g. 2.5 gives "2.50". */
	public static String format(double value) {
		DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		return df.format(value);
	}

	/** Whole percent of done out of total, e.g. (9, 20) gives "45%"; a zero total gives "0%". */
	public static String myPercent(int done, int total) {
		if (total <= 0) {
			return "0%";
		}
		return (done * 100 / total) + "%";
	}

	/**
	 * Row of Constant.CALORIE_SCALE for an age, following SportDataTransferUtil.getCaByAge:
	 * 0-12 and 60+ give row 0 (200 kcal), 13-19 and 41-59 row 1 (300), 20-40 row 2 (400).
	 */
	public static int getCalorieScaleFromAge(int age) {
		if (age >= 13 && age <= 19) {
			return 1;
		} else if (age >= 20 && age <= 40) {
			return 2;
		} else if (age >= 41 && age <= 59) {
			return 1;
		} else if (age < 0) {
			return 1;
		}
		return 0;
	}
}
