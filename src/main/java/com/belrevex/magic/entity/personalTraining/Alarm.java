/*
 * Holds one alarm: its id, its number within the day, its type (ONE_HOUR or TIME_UP), when it goes
 * off and the state of its notification, all read and written through getters and setters. The
 * static arrays list six ids for each type.
 */
package com.belrevex.magic.entity.personalTraining;

/**
 * 闹钟
 */
public class Alarm {

	/** 通知未显示 */
	public static final int NOTIFICATION_NOT_YET = 1;
	/** 通知正在显示 */
	public static final int NOTIFICATION_SHOWING = 2;
	/** 通知已经取消 */
	public static final int NOTIFICATION_CANCELED = 3;
	
	
	/**
	 * 类型:一小时后闹钟
	 */
	public static final int ONE_HOUR = 0;
	/**
	 * 类型:截止时间到
	 */
	public static final int TIME_UP = 1;
	
	
	/**
	 * 一小时后闹钟的id
	 */
	public static final int[] oneHourIds = {0,2,4,6,8,10};
	/**
	 * 截止时间到闹钟的id
	 */
	public static final int[] timeUpIds = {1,3,5,7,9,11};
	
	/**
	 * Every id in oneHourIds is even and every id in timeUpIds is odd, so the entries at the same
	 * index differ by one (index 2 gives 4 and 5). Nothing here ties alarmId to type. A new Alarm
	 * has notificationStatus 0, which matches none of the three NOTIFICATION constants until it is
	 * set.
	 */
	private int alarmId;
	/**
	 * 一天中的第几个闹钟
	 */
	private int num;
	/**
	 * 0 一小时后闹钟  1 截止时间到
	 */
	private int type;
	/**
	 * 闹钟时间
	 */
	private long alertTime;
	/**
	 * 通知状态
	 */
	private int notificationStatus;
	
	
	public int getAlarmId() {
		return alarmId;
	}
	public void setAlarmId(int alarmId) {
		this.alarmId = alarmId;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public long getAlertTime() {
		return alertTime;
	}
	public void setAlertTime(long alertTime) {
		this.alertTime = alertTime;
	}
	public int getNotificationStatus() {
		return notificationStatus;
	}
	public void setNotificationStatus(int notificationStatus) {
		this.notificationStatus = notificationStatus;
	}
	
}
