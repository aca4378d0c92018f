package com.belrevex.util;

/**
 * The library's clock. Everything in com.belrevex.util reads "now" through currentTimeMillis(), so
 * TimeUtilManager can shift it (setCurrentTime, setOffset) by installing another TimeSource.
 * Without one it is the system clock.
 */
public class TimeUtil {

	/** Supplies the current time in epoch milliseconds. */
	public interface TimeSource {
		long currentTimeMillis();
	}

	private static final TimeSource SYSTEM_SOURCE = new TimeSource() {
		@Override
		public long currentTimeMillis() {
			return System.currentTimeMillis();
		}
	};

	private static volatile TimeSource source = SYSTEM_SOURCE;

	/** Installs the clock; null restores the system clock. */
	public static void setSource(TimeSource timeSource) {
		source = timeSource == null ? SYSTEM_SOURCE : timeSource;
	}

	/** The current time in epoch milliseconds, from the installed source. */
	public static long currentTimeMillis() {
		return source.currentTimeMillis();
	}
}
