package com.belrevex.magic.model.sports;

import com.belrevex.magic.util.SportDataTransferUtil;

/**
 * 一段时间内的运动量：步数、里程（米）、卡路里
 */
public class Sport {

	private int steps;
	/** 里程（米） */
	private double mileage;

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

	/** The calories of the steps, by the rule the ring uses. */
	public int getCalories() {
		return SportDataTransferUtil.getCaByStep(steps);
	}
}
