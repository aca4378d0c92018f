/*
 * Describes a window of hours and minutes repeated every day, checked against the local time of
 * day of an instant, read through Calendar.getInstance(). The window wraps past midnight when the
 * start comes after the end. Offset checks widen the window on a clone, moving the start earlier
 * for zero or negative offsets or the end later for positive ones. The check then runs on that
 * clone, so this instance is never changed.
 */
package com.belrevex.util.date;

import com.belrevex.util.TimeUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DailyTimeRange extends AbstractTimeRange {
	/**
	 * Bounds are compared with Calendar HOUR_OF_DAY (0-23) and MINUTE (0-59); the constructor
	 * checks no range.
	 */
	private int startHour;
	private int endHour;
	private int startMinute;
	private int endMinute;

	public DailyTimeRange(int startHour, int endHour) {
		this(startHour, 0, endHour, 0);
	}

	public DailyTimeRange(int startHour, int startMinute, int endHour, int endMinute) {
		if (startHour == endHour && startMinute == endMinute) {
			throw new IllegalArgumentException("time doesn't the same");
		}
		this.startHour = startHour;
		this.endHour = endHour;
		this.startMinute = startMinute;
		this.endMinute = endMinute;
	}

	@Override
	protected DailyTimeRange clone() {
		// A fresh copy lets the offset methods overwrite its fields without touching this range.
		return new DailyTimeRange(startHour, startMinute, endHour, endMinute);
	}

	public int getEndHour() {
		return endHour;
	}

	public int getStartHour() {
		return startHour;
	}

	public int getStartMinute() {
		return startMinute;
	}

	public int getEndMinute() {
		return endMinute;
	}

	@Override
	public boolean validate(long dateMills) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(dateMills);
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// When start and end fall in the same hour, only minutes inside that hour match:
		// 10:15-10:45 accepts 10:30 but not 11:00. If the start minute is the later one, this
		// branch is skipped and the window wraps through the rest of the day.
		if (startHour == endHour && startMinute < endMinute) {
			return hourOfDay == startHour && minute >= startMinute && minute <= endMinute;
		}
		// The boundary hours are decided by minute: at the start hour from startMinute onward, and
		// at the end hour up to and including endMinute.
		if (hourOfDay == startHour && minute >= startMinute || hourOfDay == endHour && minute <= endMinute) {
			return true;
		} else {
			if (startHour < endHour) {
				return hourOfDay > startHour && hourOfDay < endHour;
			} else {
				// Wrapping window, e.g. 22:00-06:00: 23:30 passes as after 22, 03:00 passes as
				// before 6, and 12:00 fails both.
				return hourOfDay > startHour || hourOfDay < endHour;
			}
		}
	}

	@Override
	public boolean validateCurrentDate() {
		// Wraps TimeUtil's time in a Date, which reaches the same validate(long) through the base
		// class.
		return validate(new Date(TimeUtil.currentTimeMillis()));
	}

	@Override
	public boolean valiateOffset(TimeUnit unit, long offset, Date date) {
		DailyTimeRange afterOffsetRange = createAfterOffsetDailtTimeRange(unit, offset);
		// Offset arithmetic can push hours below 0 or past 23; this folds them back into 0-23, so
		// -1 becomes 23 and 25 becomes 1.
		afterOffsetRange.startHour = (afterOffsetRange.startHour % 24 + 24) % 24;
		afterOffsetRange.endHour = (afterOffsetRange.endHour % 24 + 24) % 24;
		return afterOffsetRange.validate(date);
	}

	private DailyTimeRange createAfterOffsetDailtTimeRange(TimeUnit unit, long offset) {
		// Converting to minutes drops any part of the offset smaller than a minute, and the cast
		// narrows the long to int.
		int offsetMinutes = (int) unit.toMinutes(offset);
		DailyTimeRange afterOffsetRange = clone();
		if (offsetMinutes <= 0) {// 0 or below
			int absOffsetMinutes = Math.abs(offsetMinutes);// 正数
			afterOffsetRange.startHour = afterOffsetRange.startHour - absOffsetMinutes / 60;
			int remainingMinutes = absOffsetMinutes % 60;
			// Borrow an hour when the leftover minutes exceed startMinute: a start of 10:10 with
			// -30 minutes gives hour 9 and minute 60-(30-10)=40, that is 9:40.
			if (remainingMinutes > afterOffsetRange.startMinute) {
				--afterOffsetRange.startHour;
				afterOffsetRange.startMinute = 60 - (remainingMinutes - afterOffsetRange.startMinute);
			} else {
				afterOffsetRange.startMinute -= remainingMinutes;
			}
		} else {// above 0
			// Example: an end of 17:50 with +90 minutes gives hour 18 and minute 80, then the
			// carry below makes it 19:20.
			afterOffsetRange.endHour += offsetMinutes / 60;
			afterOffsetRange.endMinute = afterOffsetRange.endMinute + offsetMinutes % 60;
			afterOffsetRange.endHour += afterOffsetRange.endMinute / 60;
			afterOffsetRange.endMinute = afterOffsetRange.endMinute % 60;
		}
		return afterOffsetRange;
	}

	@Override
	public boolean isAfter(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// Compares only with the end time, without wrapping: for a window ending at 06:00, 23:00
		// counts as after it.
		if (hourOfDay > endHour || hourOfDay == endHour && minute > endMinute) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isAfterOffset(TimeUnit unit, long offset, Date date) {
		// The shifted hours are not folded into 0-23 on this path, so an end pushed past hour 23
		// makes isAfter false for every time of day.
		return createAfterOffsetDailtTimeRange(unit, offset).isAfter(date);
	}
}
