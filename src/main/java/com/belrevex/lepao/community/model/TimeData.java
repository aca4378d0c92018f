/*
 * Carries a device date and time, either parsed from a reply or built from the phone clock. The
 * time of day is a count of 30-second slots since midnight, so toMillis and buildCommand convert
 * to and from that unit, and the constructor reads it as two big-endian bytes.
 */
package com.belrevex.lepao.community.model;

import com.belrevex.lepao.community.NativeParse;
import com.belrevex.magic.core.Logger2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeData {
	public int year;
	public int month;
	public int day;
	public int dayOfWeek;
	public int times;
	public int dayIndex;
	
	/*! \brief 激活参数时间转毫秒 */
	public long toMillis() {
		// Each minute is two slots: times 1501 gives minute 750, so 12:30, and the odd slot adds
		// 30 seconds.
		int minute = times / 2;
		Calendar calendar = Calendar.getInstance();
		calendar.set(year + 2000, month - 1, day, minute / 60, minute % 60, (times % 2) * 30);
		// Clearing milliseconds keeps the current clock's value out of the result.
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	@Override
	public String toString() {
		return "LPTime [year=" + year + ", month=" + month + ", day=" + day + ", dayOfWeek=" + dayOfWeek
				+ ", times=" + times + ", dayIndex=" + dayIndex + "]";
	}

	/**
	 * 时间命令解析
	 *
	 * @param data
	 */
	public TimeData(byte[] data) {
		this.year = data[4] & 0xFF;
		this.month = data[5] & 0xFF;
		this.day = data[6] & 0xFF;
		this.dayOfWeek = data[7] & 0xFF;
		this.times = ((0xFF & data[8]) << 8) | (0xFF & data[9]);
		this.dayIndex = data[10] & 0xFF;
	}

	/**
	 * 获取当前时间输出命令!
	 *
	 */
	public final static byte[] buildCommand() {
		byte[] result = null;

		Logger2.logInfo("LPTime", "getCommandByCurrentTime");

		final Calendar cal = Calendar.getInstance(Locale.CHINA);
		Logger2.logInfo("LPTime", cal.getTime().toString());
		DateFormat formatter;
		formatter = new SimpleDateFormat("yy,MM,dd,HH,mm,ss");
		String time = formatter.format(cal.getTime());
		Logger2.logInfo("LPTime", time);
		final String[] result_arr = time.split(",");

		byte year = Byte.valueOf(result_arr[0]);
		byte month = Byte.valueOf(result_arr[1]);
		byte day = Byte.valueOf(result_arr[2]);
		Logger2.logInfo("LPTime", "year = " + year + ", month = " + month + ", day = " + day);
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so this gives 0 for Sunday through 6 for
		// Saturday.
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
		// Seconds since midnight divided by 30 and truncated: 12:30:45 is 45045 s, giving 1501.
		int times = (Integer.valueOf(result_arr[3]) * 60 * 60 + Integer.valueOf(result_arr[4]) * 60
				+ Integer.valueOf(result_arr[5]))
				/ 30;
		// Indices 7 to 11 are left zero here.
		result = new byte[12];
		int index = 0;

		result[index++] = 0x03;
		result[index++] = year;
		result[index++] = month;
		result[index++] = day;
		result[index++] = (byte) ((dayOfWeek) & 0xFF);
		result[index++] = (byte) ((times >> 8) & 0xFF);
		result[index++] = (byte) (times & 0xFF);

		return NativeParse.addChecksum(result);
	}
}
