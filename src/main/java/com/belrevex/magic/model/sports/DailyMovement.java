/*
 * Groups one day's movement record: a DailyGoal, a Sport and the record time, kept both as a Date
 * and as a long. These are set separately, so nothing keeps the two times in step. The nested
 * SportType enum gives codes 0–2 for calories, steps and mileage.
 */
package com.belrevex.magic.model.sports;

import java.util.Date;

/**
 * 用户每天的运动数据
 *
 */
public class DailyMovement {
	
	private DailyGoal dailyGoal;
	private Sport sport;
	private Date recordTime;
	/**
	 * Holds the same moment as recordTime in number form. Only a caller's matching setter calls
	 * make the two agree.
	 */
	private long recordTimeLong;
	
	
	
	public DailyGoal getDailyGoal() {
		return dailyGoal;
	}
	
	
	public void setDailyGoal(DailyGoal dailyGoal) {
		this.dailyGoal = dailyGoal;
	}
	
	
	public Sport getSport() {
		return sport;
	}
	
	
	public void setSport(Sport sport) {
		this.sport = sport;
	}
	
	
	public Date getRecordTime() {
		return recordTime;
	}
	
	
	public void setRecordTime(Date recordTime) {
		this.recordTime = recordTime;
	}


	public long getRecordTimeLong() {
		return recordTimeLong;
	}


	public void setRecordTimeLong(long recordTimeLong) {
		this.recordTimeLong = recordTimeLong;
	}

	
	public enum SportType {
		calories(0), steps(1), mileage(2);
		private int code;

		private SportType(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}

		/**
		 * Scans values() in order for the first constant with a matching code. It returns null,
		 * not an exception, for an unknown code such as 5, so callers must check for null.
		 */
		public static SportType getSportType(int code) {
			SportType sportType = null;
			for (SportType type : values()) {
				if (code == type.getCode()) {
					sportType = type;
					break;
				}
			}

			return sportType;
		}

	}

}
