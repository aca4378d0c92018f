/*
 * Holds data for a chart of altitude and speed over time: five-value int series for altitude and
 * speed, and five string labels for each axis. These keep the defaults below until a setter
 * replaces them.
 */
package com.belrevex.magic.model.sports;

public class GraphicData {
	/**
	 * A public static field that is not final, shared by all instances. Changing it does not
	 * resize the arrays below, which are sized with the literal 5.
	 */
	public static int DATA_VIEW_LENGTH = 5;
	private int[] altitudes = new int[5];  // 高度
	private int[] speeds = new int[5];    //速度
	/**
	 * Five labels rising in equal steps: 20 per step for altitude, 50 for speed and 10 for time.
	 */
	private String[] altitudeYscale = { "0", "20", "40", "60", "80" };  //  海拔 比例尺 5格
	private String[] speedYscale = { "0", "50", "100", "150", "200" };  //  速度 比例尺 5格
	private String[] Xscale = { "0", "10", "20", "30", "40" };                   //  时间 比例尺
	
	
	/**
	 * Returns the internal array, not a copy, so a caller writing into it changes this object. The
	 * setters likewise store the given array itself.
	 */
	public int[] getAltitudes() {
		return altitudes;
	}

	public void setAltitudes(int[] altitudes) {
		this.altitudes = altitudes;
	}

	public int[] getSpeeds() {
		return speeds;
	}

	public void setSpeeds(int[] speeds) {
		this.speeds = speeds;
	}


	public String[] getAltitudeYscale() {
		return altitudeYscale;
	}

	public void setAltitudeYscale(String[] altitudeYscale) {
		this.altitudeYscale = altitudeYscale;
	}

	public String[] getSpeedYscale() {
		return speedYscale;
	}

	public void setSpeedYscale(String[] speedYscale) {
		this.speedYscale = speedYscale;
	}

	public String[] getXscale() {
		return Xscale;
	}

	public void setXscale(String[] xscale) {
		this.Xscale = xscale;
	}

	
}
