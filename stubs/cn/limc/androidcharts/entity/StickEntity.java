/* Stand-in for the customised cn.limc.androidcharts chart library (a modified fork that no registry holds; outside code that can't be had here):
 * one stick (bar) of a StickChart: its high value and its axis label (the low value is not drawn). */
package cn.limc.androidcharts.entity;

public class StickEntity {

	private double high;
	/** Label shown under the stick on the X axis, e.g. "22:00". */
	private String date;

	public StickEntity(double high, double low, String date) {
		this.high = high;
		this.date = date;
	}

	public double getHigh() {
		return high;
	}

	public String getDate() {
		return date;
	}
}
