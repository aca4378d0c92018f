package com.belrevex.magic.model.sports;

/**
 * 一段时间内的运动量：步数、里程（米）、卡路里
 */
public class Sport {

	private int steps;
	/** 里程（米） */
	private double mileage;
	private int calories;

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public double getMileage() {
		return mileage;
	}

	public void setMileage(double mileage) {
		this.mileage = mileage;
	}

	public int getCalories() {
		return calories;
	}
}
