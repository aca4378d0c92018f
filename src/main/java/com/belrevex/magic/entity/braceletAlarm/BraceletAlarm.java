/*
 * Serializable alarm record holding an id, an alert time, a status and a cycle bitmask, which
 * calSelectedDays expands into seven flags.
 */
package com.belrevex.magic.entity.braceletAlarm;

import java.io.Serializable;

/**
 * @desc 闹钟对象
 */
public class BraceletAlarm implements Serializable {
	private static final long serialVersionUID = 1L;
	private int alarmId;
	@Deprecated
	private long createTime;
	private int alertTime;
	private int cycle; // 闹钟通知周期
	private int status; // 闹钟当前状态

	public int getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(int alarmId) {
		this.alarmId = alarmId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getAlertTime() {
		return alertTime;
	}

	public void setAlertTime(int alertTime) {
		this.alertTime = alertTime;
	}

	public int getCycle() {
		return cycle;
	}

	public void setCycle(int cycle) {
		this.cycle = cycle;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Bit i of cycle becomes selected[i] for i from 0 to 6, stopping early once the remaining bits
	 * are zero; higher bits are ignored. For example cycle 5 (binary 101) gives true, false, true
	 * and four falses.
	 */
	public boolean[] calSelectedDays() {
		int days = getCycle();
		boolean[] selected = new boolean[7];
		for (int i = 0; days != 0 && i < 7; i++) {
			selected[i] = (days & 1) == 1;
			days = days >> 1;
		}
		return selected;
	}

}
