/*
 * Holds a calorie value, a goal and a time, and scales the value against the goal onto a 0–360
 * range for progress.
 */
package com.belrevex.magic.model;

import java.util.Date;

public class Calorie {

	private int value;
	private int goleValue;
	private Date time;
	
	public int getValue() {
		return value;
	}
	
	public void setValue(int value) {
		this.value = value;
	}
	
	
	public int getGoleValue() {
		// An unset goal of 0 is reported as 10000. This also keeps getProgress from dividing by
		// zero.
		if(goleValue == 0){
			return 10000;
		}
		return goleValue;
	}
	public void setGoleValue(int goleValue) {
		this.goleValue = goleValue;
	}
	
	public float getProgress(){
		// With a goal of 10000 and a value of 2500: quo = 0.036, so the result is 90. A value
		// above the goal gives more than 360.
		float quo = 360f/getGoleValue();
		return value*quo;
	}

	
	public void updateValue(int rawValue){
		// Stores 70% of the raw value, cut toward zero: 1001 becomes 700.
		value = (int) (rawValue*0.7);
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

}
