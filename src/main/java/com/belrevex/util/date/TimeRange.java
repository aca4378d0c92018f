/*
 * Contract for checking whether an instant, given as millis, Calendar, Date, formatted string or
 * the current time, falls inside a range. It also tests against a range widened by an offset and
 * checks whether an instant lies after the range.
 */
package com.belrevex.util.date;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public interface TimeRange {
	boolean validate(long dateMills);

	boolean validate(Calendar calendar);

	boolean validate(String dateStr, String fmt);

	boolean validate(Date date);

	boolean validateCurrentDate();

	boolean valiateOffset(TimeUnit unit, long offset, Date date);

	boolean valiateOffsetMinutes(int offset, Date date);

	boolean valiateOffsetHours(int offset, Date date);

	boolean valiateOffsetDays(int offset, Date date);

	boolean isAfter(Date date);

	boolean isAfterOffset(TimeUnit unit, long offset, Date date);
}
