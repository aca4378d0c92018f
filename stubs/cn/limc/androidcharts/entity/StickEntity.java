/* Stand-in for the customised cn.limc.androidcharts chart library (a modified fork that no registry holds; outside code that can't be had here):
 * one stick (bar) of a StickChart: its high and low values and its axis label. */
package cn.limc.androidcharts.entity;

public class StickEntity {

	private double high;
	private double low;
	/** Label shown under the stick on the X axis, e.g. "22:00". */
	private String date;

	public StickEntity(double high, double low, String date) {
		this.high = high;
		this.low = low;
		this.date = date;
	}

	public double getHigh() {
		return high;
	}

	public void setHigh(double high) {
		this.high = high;
	}

	public double getLow() {
		return low;
	}

	public void setLow(double low) {
		this.low = low;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
