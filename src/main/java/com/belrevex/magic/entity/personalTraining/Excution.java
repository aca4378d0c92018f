/*
 * One scheduled lesson row holding a done flag, minutes used, postpones left and a date, each
 * exposed through a plain getter and setter with no checks.
 */
package com.belrevex.magic.entity.personalTraining;

import java.io.Serializable;

/**
 * 日程中的一堂课（一次执行），存于表 t_excution
 */
public class Excution implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized copies readable across compatible changes.
	 */
	private static final long serialVersionUID = -6979412287601745338L;

	/**
	 * Row key in t_excution; setId only changes this copy and does not touch the database.
	 */
	private int id;
	/** 1: 已完成 */
	private int isDone;
	/** 运动使用的分钟数 */
	private int usedMinutes;
	/** 剩余推迟次数 */
	private int remainPostponeTimes;
	/** 上课日期（毫秒） */
	private long date;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIsDone() {
		return isDone;
	}

	public void setIsDone(int isDone) {
		this.isDone = isDone;
	}

	public int getUsedMinutes() {
		return usedMinutes;
	}

	public void setUsedMinutes(int usedMinutes) {
		this.usedMinutes = usedMinutes;
	}

	public int getRemainPostponeTimes() {
		return remainPostponeTimes;
	}

	public void setRemainPostponeTimes(int remainPostponeTimes) {
		this.remainPostponeTimes = remainPostponeTimes;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}
}
