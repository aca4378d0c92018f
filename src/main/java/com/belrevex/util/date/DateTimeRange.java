/*
 * Fixed interval between two absolute dates, inclusive at both ends. Offset checks stretch a deep
 * copy of the interval: a negative offset moves the start earlier, and a zero or positive one
 * moves the end later.
 */
package com.belrevex.util.date;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateTimeRange extends AbstractTimeRange {
	private Date startDate;
	private Date endDate;

	public DateTimeRange(Date startDate, Date endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
	}

	@Override
	public boolean validate(long dateMills) {
		Date date = new Date(dateMills);
		// Inclusive at both ends: an instant equal to startDate or endDate passes.
		return !date.before(startDate) && !date.after(endDate);
	}

	@Override
	protected DateTimeRange clone() {
		// The Date objects are copied because valiateOffset changes the clone's dates in place.
		return new DateTimeRange(new Date(startDate.getTime()), new Date(endDate.getTime()));
	}

	@Override
	public boolean valiateOffset(TimeUnit unit, long offset, Date date) {
		long offsetMilliseconds = unit.toMillis(offset);
		DateTimeRange clone = this.clone();
		if (offsetMilliseconds < 0) {
			clone.startDate.setTime(offsetMilliseconds + startDate.getTime());
		} else {
			clone.endDate.setTime(offsetMilliseconds + endDate.getTime());
		}
		return clone.validate(date);
	}
}
