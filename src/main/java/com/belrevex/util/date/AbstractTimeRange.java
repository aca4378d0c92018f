/*
 * Base implementation of TimeRange that funnels each overload (Calendar, Date, formatted string
 * and the current moment from TimeUtil) into the single validate(long) left to subclasses. The
 * minute, hour and day offset checks all delegate to valiateOffset. That method throws here, as do
 * isAfter and isAfterOffset, so a subclass must override them to support those calls.
 */
package com.belrevex.util.date;

import com.belrevex.util.DateUtils;
import com.belrevex.util.TimeUtil;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractTimeRange implements TimeRange {
	private Log log = LogFactory.getLog(AbstractTimeRange.class);

	@Override
	public boolean validateCurrentDate() {
		return validate(TimeUtil.currentTimeMillis());
	}

	@Override
	public boolean validate(Calendar calendar) {
		return validate(calendar.getTimeInMillis());
	}

	@Override
	public boolean validate(String dateStr, String fmt) {
		Date date;
		try {
			date = DateUtils.parse(dateStr, fmt);
		} catch (ParseException e) {
			// An unparsable string is logged and counted as outside the range instead of throwing.
			log.warn("date parse failed,date:" + dateStr + ",fmt:" + fmt);
			return false;
		}
		return validate(date.getTime());
	}

	@Override
	public boolean validate(Date date) {
		return validate(date.getTime());
	}

	@Override
	public boolean valiateOffset(TimeUnit unit, long offset, Date date) {
		// A subclass that does not override this makes all three unit helpers below throw too.
		throw new RuntimeException("method not support");
	}

	@Override
	public boolean valiateOffsetMinutes(int offset, Date date) {
		// The int offset widens to long with its sign kept, so a negative value reaches the
		// subclass rule unchanged.
		return valiateOffset(TimeUnit.MINUTES, offset, date);
	}

	@Override
	public boolean valiateOffsetHours(int offset, Date date) {
		return valiateOffset(TimeUnit.HOURS, offset, date);
	}

	@Override
	public boolean valiateOffsetDays(int offset, Date date) {
		return valiateOffset(TimeUnit.DAYS, offset, date);
	}

	@Override
	public boolean isAfter(Date date) {
		throw new RuntimeException("not support method");
	}

	@Override
	public boolean isAfterOffset(TimeUnit unit, long offset, Date date) {
		throw new RuntimeException("not support method");
	}
}
