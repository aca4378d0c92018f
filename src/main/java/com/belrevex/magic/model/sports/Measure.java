/*
 * One chart point holding steps, calories, metres and hours slept; the setters store values
 * unchecked.
 */
package com.belrevex.magic.model.sports;

import java.io.Serializable;

/**
 * 一个时间单位内的运动量或睡眠时长（趋势图的一个点；事件中以 BLOB 保存）
 */
public class Measure implements Serializable {

	/**
	 * A fixed serialVersionUID lets stored copies be read again after compatible field changes;
	 * renaming or retyping fields breaks that.
	 */
	private static final long serialVersionUID = 7260913843178219504L;

	private int steps;
	private int calories;
	/** 距离（米） */
	private double meters;
	/** 睡眠时长（小时） */
	private float sleepTime;

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public int getCalories() {
		return calories;
	}

	public void setCalories(int calories) {
		this.calories = calories;
	}

	public double getMeters() {
		return meters;
	}

	public void setMeters(double meters) {
		this.meters = meters;
	}

	public float getSleepTime() {
		return sleepTime;
	}

	public void setSleepTime(float sleepTime) {
		this.sleepTime = sleepTime;
	}
}
