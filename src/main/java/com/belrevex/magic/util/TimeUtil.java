package com.belrevex.magic.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Date and time helpers for the app, all in the device's local time zone.
 * <p>
 * Conventions used by the bracelet code:
 * <ul>
 * <li>"day index": whole days since 1970-01-01 counted on the local calendar, so every instant of
 * a local day gives the same index (getDayCountFrom1970).</li>
 * <li>"hour index": the local hour of the day, 0..23 (BRSportData.hourIndex = slot / 120).</li>
 * <li>"half-minute" (30-second slot): 0..2879 within the local day.</li>
 * </ul>
 * Strings: "yyyy-MM-dd" for dates (formatData, parseDateYMD, getDateInCurrentWeek),
 * "yyyy-MM-dd HH" for the hourly rows of the daily_movement table (parseToYMDH), so that
 * SportRepository can compare those rows with "yyyy-MM-dd" strings and find them with LIKE.
 * Weeks start on Monday.
 */
public class TimeUtil {

	private static final long MS_PER_DAY = 24L * 60 * 60 * 1000;

	private static final String FORMAT_YMD = "yyyy-MM-dd";
	private static final String FORMAT_YMDH = "yyyy-MM-dd HH";
	private static final String FORMAT_YMDHM = "yyyy-MM-dd HH:mm";
	private static final String FORMAT_YMDHMS = "yyyy-MM-dd HH:mm:ss";
	private static final String FORMAT_HM = "HH:mm";
	private static final String FORMAT_MD_ZH = "MM月dd日";
	private static final String FORMAT_YMD_ZH = "yyyy年MM月dd日";

	private static final String[] WEEK_DAY_NAMES = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	// ------------------------------------------------------------------ shifting dates

	/** The same local time of day, days later (negative: earlier). */
	public static Date afterDate(Date date, int days) {
		Calendar c = calendarOf(date);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	/** The same local time, weeks later (negative: earlier). */
	public static Date afterDateByWeek(Date date, int weeks) {
		Calendar c = calendarOf(date);
		c.add(Calendar.WEEK_OF_YEAR, weeks);
		return c.getTime();
	}

	/** The same local time, months later (negative: earlier); the day is clamped to the month's length. */
	public static Date afterDateByMonth(Date date, int months) {
		Calendar c = calendarOf(date);
		c.add(Calendar.MONTH, months);
		return c.getTime();
	}

	// ------------------------------------------------------------------ formatting

	/** A duration in seconds as "HH:mm:ss", e.g. 3725 gives "01:02:05". Negative counts give "00:00:00". */
	public static String formatBySecondCount(int secondCount) {
		if (secondCount < 0) {
			secondCount = 0;
		}
		int hours = secondCount / 3600;
		int minutes = (secondCount % 3600) / 60;
		int seconds = secondCount % 60;
		return twoDigits(hours) + ":" + twoDigits(minutes) + ":" + twoDigits(seconds);
	}

	/** "yyyy-MM-dd"; parseDataByYMD reads it back. */
	public static String formatData(Date date) {
		return format(FORMAT_YMD, date);
	}

	/** "HH:mm". */
	public static String formatDataHM(Date date) {
		return format(FORMAT_HM, date);
	}

	/** "MM月dd日", e.g. "03月05日". */
	public static String formatDateMD(Date date) {
		return format(FORMAT_MD_ZH, date);
	}

	/** "yyyy-MM-dd HH:mm". */
	public static String formatDateYMDHM(Date date) {
		return format(FORMAT_YMDHM, date);
	}

	/** Minutes of the day as "HH:mm", e.g. 605 gives "10:05". */
	public static String formatTimeTextByMinute(int minute) {
		return twoDigits(minute / 60) + ":" + twoDigits(minute % 60);
	}

	// ------------------------------------------------------------------ trend-line axes

	/**
	 * Labels for the last 35 days. Keys 1..35 in ascending order, key 35 = today, key 1 = 34 days
	 * ago. Each value holds one entry: "M/d" → weekday ("周一"), or "今天" for today.
	 */
	public static Map<Integer, Map<String, String>> get35Day() {
		Map<Integer, Map<String, String>> result = new LinkedHashMap<Integer, Map<String, String>>();
		Calendar today = startOfDay(System.currentTimeMillis());
		for (int key = 1; key <= 35; key++) {
			Calendar c = (Calendar) today.clone();
			c.add(Calendar.DAY_OF_MONTH, key - 35);
			String label = (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH);
			String subLabel = key == 35 ? "今天" : WEEK_DAY_NAMES[c.get(Calendar.DAY_OF_WEEK) - 1];
			result.put(key, singleEntry(label, subLabel));
		}
		return result;
	}

	/**
	 * Labels for the last 35 weeks (Monday to Sunday). Keys 1..35 in ascending order, key 35 = the
	 * current week. Each value holds one entry: the week's Monday "M/d" → its Sunday "M/d"
	 * ("本周" for the current week).
	 */
	public static Map<Integer, Map<String, String>> get35Week() {
		Map<Integer, Map<String, String>> result = new LinkedHashMap<Integer, Map<String, String>>();
		Calendar monday = startOfWeek(System.currentTimeMillis());
		for (int key = 1; key <= 35; key++) {
			Calendar start = (Calendar) monday.clone();
			start.add(Calendar.WEEK_OF_YEAR, key - 35);
			Calendar end = (Calendar) start.clone();
			end.add(Calendar.DAY_OF_MONTH, 6);
			String label = (start.get(Calendar.MONTH) + 1) + "/" + start.get(Calendar.DAY_OF_MONTH);
			String subLabel = key == 35 ? "本周"
					: (end.get(Calendar.MONTH) + 1) + "/" + end.get(Calendar.DAY_OF_MONTH);
			result.put(key, singleEntry(label, subLabel));
		}
		return result;
	}

	/**
	 * Labels for the last 35 months. Keys 1..35 in ascending order, key 35 = the current month.
	 * Each value holds one entry: "M月" → "yyyy" ("本月" for the current month).
	 */
	public static Map<Integer, Map<String, String>> get35Month() {
		Map<Integer, Map<String, String>> result = new LinkedHashMap<Integer, Map<String, String>>();
		Calendar first = startOfDay(System.currentTimeMillis());
		first.set(Calendar.DAY_OF_MONTH, 1);
		for (int key = 1; key <= 35; key++) {
			Calendar c = (Calendar) first.clone();
			c.add(Calendar.MONTH, key - 35);
			String label = (c.get(Calendar.MONTH) + 1) + "月";
			String subLabel = key == 35 ? "本月" : String.valueOf(c.get(Calendar.YEAR));
			result.put(key, singleEntry(label, subLabel));
		}
		return result;
	}

	// ------------------------------------------------------------------ day indexes

	/** The local day index of an instant: days since 1970-01-01 on the local calendar. */
	public static int getDayCountFrom1970(long timeMillis) {
		long local = timeMillis + TimeZone.getDefault().getOffset(timeMillis);
		return (int) floorDiv(local, MS_PER_DAY);
	}

	/** The day index of a "yyyy-MM-dd" date (anything after the date part is ignored); -1 if it can't be parsed. */
	public static int getDayCountFrom1970(String ymd) {
		Date date = parseDataByYMD(ymd);
		if (date == null) {
			return -1;
		}
		return getDayCountFrom1970(date.getTime());
	}

	/** Today's local day index. */
	public static int getCurrentDay() {
		return getDayCountFrom1970(System.currentTimeMillis());
	}

	/**
	 * The Date at dayIndex × 24 h since the epoch, i.e. 00:00 UTC of that day. EventMediator adds
	 * hours and subtracts the raw zone offset from it to get local times; in zones at or east of
	 * UTC it falls on local day dayIndex, so formatData/isSameDate/getDayCountFrom1970 see that day.
	 */
	public static Date getDateByDay(int dayIndex) {
		return new Date(dayIndex * MS_PER_DAY);
	}

	/** Local midnight (start) of the day with this index, in epoch milliseconds. */
	public static long getTimeByDayIndex(int dayIndex) {
		return localMidnightOfDayIndex(dayIndex).getTimeInMillis();
	}

	/** The "belong day" stored with sleep segments: local midnight of that day, in epoch milliseconds. */
	public static long getBelongDayFromDayIndex(int dayIndex) {
		return getTimeByDayIndex(dayIndex);
	}

	/** Local midnight at or before the instant. */
	public static long getBeginOfDay(long timeMillis) {
		return startOfDay(timeMillis).getTimeInMillis();
	}

	/** The next local midnight after the instant (the end of its day). */
	public static long getEndOfDay(long timeMillis) {
		Calendar c = startOfDay(timeMillis);
		c.add(Calendar.DAY_OF_MONTH, 1);
		return c.getTimeInMillis();
	}

	// ------------------------------------------------------------------ time of day

	/** The local hour of the instant, 0..23. */
	public static int getHourIndexOfTime(long timeMillis) {
		return calendarOf(timeMillis).get(Calendar.HOUR_OF_DAY);
	}

	/** The 30-second slot of the instant within its local day, 0..2879. */
	public static int getTimeCountOf30Seconds(long timeMillis) {
		Calendar c = calendarOf(timeMillis);
		int seconds = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
		return seconds / 30;
	}

	/** Whole hours in a number of minutes. */
	public static int getHour(int minutes) {
		return minutes / 60;
	}

	/** The minutes left over after whole hours. */
	public static int getMinute(int minutes) {
		return minutes % 60;
	}

	/** A count of 30-second slots as hours, truncated to one decimal (240 slots give 2.0). */
	public static float getSleepHourTime(int halfMinuteCount) {
		return halfMinuteCount * 10 / 120 / 10f;
	}

	/** Today's day of the week as a bit index: 0 = Sunday .. 6 = Saturday. */
	public static int getCurrentDayOfWeek() {
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	/** Age in whole years, today, of someone born at the instant birthday (0 for future dates). */
	public static int parseAgeFromBirthday(long birthday) {
		Calendar birth = calendarOf(birthday);
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		int nowMonth = now.get(Calendar.MONTH);
		int birthMonth = birth.get(Calendar.MONTH);
		if (nowMonth < birthMonth
				|| (nowMonth == birthMonth && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age < 0 ? 0 : age;
	}

	// ------------------------------------------------------------------ day/hour conversions

	/** Epoch milliseconds of hour (0..23) on the local day with this index. */
	public static long parseMSFromDayAndTime(int dayIndex, int hour) {
		Calendar c = localMidnightOfDayIndex(dayIndex);
		c.set(Calendar.HOUR_OF_DAY, hour);
		return c.getTimeInMillis();
	}

	/** parseMSFromDayAndTime as a Date. */
	public static Date parseDateFromDayAndTime(int dayIndex, int hour) {
		return new Date(parseMSFromDayAndTime(dayIndex, hour));
	}

	/** Epoch milliseconds of the 30-second slot (0..2879) on the local day with this index. */
	public static long parseDateFromStartdayAndSecondCount(int dayIndex, int halfMinuteCount) {
		Calendar c = localMidnightOfDayIndex(dayIndex);
		int seconds = halfMinuteCount * 30;
		c.set(Calendar.HOUR_OF_DAY, seconds / 3600);
		c.set(Calendar.MINUTE, (seconds % 3600) / 60);
		c.set(Calendar.SECOND, seconds % 60);
		return c.getTimeInMillis();
	}

	// ------------------------------------------------------------------ comparisons

	/** True when both fall on the same local calendar day. */
	public static boolean isSameDate(Date d1, Date d2) {
		if (d1 == null || d2 == null) {
			return false;
		}
		Calendar c1 = calendarOf(d1);
		Calendar c2 = calendarOf(d2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	/** True when both fall in the same Monday-to-Sunday week. */
	public static boolean isSameWeek(Date d1, Date d2) {
		if (d1 == null || d2 == null) {
			return false;
		}
		return startOfWeek(d1.getTime()).getTimeInMillis() == startOfWeek(d2.getTime()).getTimeInMillis();
	}

	/** True when both fall in the same month of the same year. */
	public static boolean isSameMonth(Date d1, Date d2) {
		if (d1 == null || d2 == null) {
			return false;
		}
		Calendar c1 = calendarOf(d1);
		Calendar c2 = calendarOf(d2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH);
	}

	/** True when other falls on the local day before today's. */
	public static boolean isYesterday(Date today, Date other) {
		return isSameDate(afterDate(today, -1), other);
	}

	/** True when other falls two local days before today's. */
	public static boolean isTheDayBeforeYesterday(Date today, Date other) {
		return isSameDate(afterDate(today, -2), other);
	}

	/** True when the date falls on the current local day. */
	public static boolean isToday(Date date) {
		return isSameDate(date, new Date());
	}

	/** True for Saturday and Sunday. */
	public static boolean isWeekend(Date date) {
		int dayOfWeek = calendarOf(date).get(Calendar.DAY_OF_WEEK);
		return dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY;
	}

	// ------------------------------------------------------------------ parsing

	/** Parses "yyyy-MM-dd" (text after the date, e.g. " HH", is ignored) to local midnight; null if it can't be parsed. */
	public static Date parseDataByYMD(String text) {
		return parse(FORMAT_YMD, text);
	}

	/** Parses "yyyy-MM-dd HH:mm" (the hour may have one digit, e.g. "2015-03-05 7:30"); null if it can't be parsed. */
	public static Date parseDataYMDHM(String text) {
		return parse(FORMAT_YMDHM, text);
	}

	/**
	 * Parses the daily_movement time strings: "yyyy-MM-dd HH" as written by parseToYMDH, and also
	 * "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or a bare "yyyy-MM-dd". Null if none fits.
	 */
	public static Date parseDate(String text) {
		if (text == null) {
			return null;
		}
		String trimmed = text.trim();
		String[] formats = { FORMAT_YMDHMS, FORMAT_YMDHM, FORMAT_YMDH, FORMAT_YMD };
		for (String f : formats) {
			SimpleDateFormat sdf = new SimpleDateFormat(f);
			java.text.ParsePosition pos = new java.text.ParsePosition(0);
			Date d = sdf.parse(trimmed, pos);
			if (d != null && pos.getIndex() == trimmed.length()) {
				return d;
			}
		}
		return parse(FORMAT_YMD, trimmed);
	}

	// ------------------------------------------------------------------ output strings

	/** "yyyy年MM月dd日". */
	public static String parseDateByZHAndYMD(Date date) {
		return format(FORMAT_YMD_ZH, date);
	}

	/** "HH:mm". */
	public static String parseDateHM(Date date) {
		return format(FORMAT_HM, date);
	}

	/** "yyyy-MM-dd". */
	public static String parseDateYMD(Date date) {
		return format(FORMAT_YMD, date);
	}

	/** "yyyy-MM-dd HH": the key of an hourly daily_movement row; starts with the "yyyy-MM-dd" date. */
	public static String parseToYMDH(Date date) {
		return format(FORMAT_YMDH, date);
	}

	/** The seven dates (Monday to Sunday) of the current week as "yyyy-MM-dd". */
	public static List<String> getDateInCurrentWeek() {
		List<String> dates = new ArrayList<String>();
		Calendar c = startOfWeek(System.currentTimeMillis());
		for (int i = 0; i < 7; i++) {
			dates.add(format(FORMAT_YMD, c.getTime()));
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return dates;
	}

	// ------------------------------------------------------------------ internals

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}

	private static Date parse(String pattern, String text) {
		if (text == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern).parse(text.trim());
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Calendar calendarOf(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c;
	}

	private static Calendar calendarOf(long timeMillis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeMillis);
		return c;
	}

	/** Local midnight at or before the instant. */
	private static Calendar startOfDay(long timeMillis) {
		Calendar c = calendarOf(timeMillis);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** Local midnight of the Monday of the instant's week. */
	private static Calendar startOfWeek(long timeMillis) {
		Calendar c = startOfDay(timeMillis);
		int daysSinceMonday = (c.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7;
		c.add(Calendar.DAY_OF_MONTH, -daysSinceMonday);
		return c;
	}

	/** Local midnight of the calendar date whose day index is dayIndex. */
	private static Calendar localMidnightOfDayIndex(int dayIndex) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.setTimeInMillis(dayIndex * MS_PER_DAY);
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		return c;
	}

	private static Map<String, String> singleEntry(String key, String value) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put(key, value);
		return m;
	}

	private static String twoDigits(int n) {
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	private static long floorDiv(long a, long b) {
		long q = a / b;
		if ((a % b != 0) && ((a < 0) != (b < 0))) {
			q--;
		}
		return q;
	}
}
