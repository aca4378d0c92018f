/*
 * Daily target for calories, metres and steps; only calories can be read back, and no setter
 * checks for negative values.
 */
package com.belrevex.magic.model.sports;

/**
 * 每日运动目标
 */
public class DailyGoal {

	private int calories;
	/** 里程（米） */
	private int mileage;
	private int steps;

	public int getCalories() {
		return calories;
	}

	public void setCalories(int calories) {
		this.calories = calories;
	}

	public void setMileage(int mileage) {
		this.mileage = mileage;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}
}
