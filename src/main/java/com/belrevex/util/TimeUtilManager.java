/*
 * Shifts the clock reported by TimeUtil by a fixed number of milliseconds. The offset is either
 * given directly or derived as a target start time minus the real current time. Each setter stores
 * the offset in a static field and installs a new TimeSource that adds an offset to
 * System.currentTimeMillis().
 */
package com.belrevex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtilManager {
	private static long offset;

	public static void setCurrentTime(String fmt, String date) {
		SimpleDateFormat format = new SimpleDateFormat(fmt);
		Date startTime;
		try {
			startTime = format.parse(date);
			setCurrentTime(startTime);
		} catch (ParseException e) {
			// A date that does not match the pattern surfaces as an unchecked exception wrapping
			// the ParseException.
			throw new RuntimeException(e);
		}
	}
	public static long getOffset(){
		return offset;
	}
	public static void setCurrentTime(final long startTime) {
		// Example: a start time 3600000 ms ahead of the real clock gives offset 3600000, so from
		// now on the installed source reports one hour later than real time.
		offset = startTime - System.currentTimeMillis();
		TimeUtil.TimeSource source = new TimeUtil.TimeSource() {

			@Override
			public long currentTimeMillis() {
				// Reads the static field on every call, not a value captured when the source was
				// built.
				return System.currentTimeMillis() + offset;
			}
		};
		TimeUtil.setSource(source);
	}

    public static void setOffset(final long offset) {
        TimeUtilManager.offset = offset;
        TimeUtil.TimeSource source = new TimeUtil.TimeSource() {

            @Override
            public long currentTimeMillis() {
                // Here offset is the final parameter captured when this source was built, not the
                // static field, because the parameter shadows it.
                return System.currentTimeMillis() + offset;
            }

        };
        TimeUtil.setSource(source);
    }

	public static void setCurrentTime(Date startTime) {
		setCurrentTime(startTime.getTime());
	}
}
