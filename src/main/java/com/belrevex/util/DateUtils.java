package com.belrevex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date parsing for the library (AbstractTimeRange.validate(String, String)).
 */
public class DateUtils {

	/**
	 * Parses text with the SimpleDateFormat pattern format, strictly (no rolling of out-of-range
	 * fields), in the default time zone.
	 *
	 * @throws ParseException when the text does not match the pattern
	 */
	public static Date parse(String text, String format) throws ParseException {
		if (text == null) {
			throw new ParseException("null date text", 0);
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setLenient(false);
		return sdf.parse(text);
	}
}
