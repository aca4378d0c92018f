/*
 * Holds one activity or sleep record as public fields with setters, plus a slot number that places
 * the record on a timeline spanning several days.
 */
package com.belrevex.lepao.community.model;

public class SportData {
	public int dayIndex;
	public boolean sleep;
	public int state;
	public int begin;
	public int duration;
	public int steps;
	public int distance;

	@Override
	public String toString() {
		return "LPSportData [dayIndex=" + dayIndex + ", isSleep=" + sleep + ", state=" + state + ", begin="
				+ begin + ", duration=" + duration + ", steps=" + steps + ", distance=" + distance + "]";
	}

	public void setDayIndex(int dayIndex) {
		this.dayIndex = dayIndex;
	}

	public void setSleep(boolean sleep) {
		this.sleep = sleep;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setBegin(int begin) {
		this.begin = begin;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	/**
	 * For example dayIndex 2 and begin 100 give 2 * 2880 + 100 = 5860; a begin of 2880 or more
	 * would land in the next day's range.
	 */
	public int getSlotIndex() {
		/* 2880 half-minute slots per day */
		return dayIndex * 2880 + begin;
	}

}
