/*
 * Matches instants whose local day of week lies between two day numbers, inclusive.
 */
package com.belrevex.util.date;

import java.util.Calendar;

public class WeeklyTimeRange extends AbstractTimeRange {
	private int startDay;
	private int endDay;

	public WeeklyTimeRange(int startDay, int endDay) {
		if (startDay < 1 || endDay > 7) { throw new IllegalArgumentException("day range must 1-7"); }
		this.startDay = startDay;
		this.endDay = endDay;
	}

	@Override
	public boolean validate(long dateMills) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(dateMills);
		// Calendar numbers Sunday 1 through Saturday 7; subtracting one and mapping 0 to 7 gives
		// Monday 1 through Sunday 7.
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (dayOfWeek == 0) {
			dayOfWeek = 7;
		}
		return dayOfWeek >= startDay && dayOfWeek <= endDay;
	}
}
