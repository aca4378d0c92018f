/*
 * Immutable bar for the sleep chart: a high and a low value plus a time label, all fixed at
 * construction.
 */
package com.belrevex.magic.entity.braceletdata;

/**
 * 睡眠图中的一个竖条：高、低值及时间文字
 */
public class Stick {

	private double high;
	private double low;
	private String date;

	public Stick(double high, double low, String date) {
		this.high = high;
		this.low = low;
		this.date = date;
	}

	public double getHigh() {
		return high;
	}

	public double getLow() {
		return low;
	}

	public String getDate() {
		return date;
	}
}
