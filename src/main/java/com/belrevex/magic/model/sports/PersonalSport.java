/*
 * One sport session record: the user, start and end times, duration in seconds, distance,
 * positions, source, pattern, type, and chart scales and series stored as strings. Besides plain
 * accessors, it derives display values from timeCount and distance: an hour-minute-second string,
 * a speed and a kilometre figure. It also formats endTime through TimeUtil.
 */
package com.belrevex.magic.model.sports;

import com.belrevex.magic.util.TimeUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * 运动数据模型 根据数据库运动表而建立
 * 
 */
public class PersonalSport implements Serializable {

	/**
	 * Fixed so that serialized sessions stay readable while this value stays the same.
	 */
	private static final long serialVersionUID = 1L;

	// 运动数据ID
	private int id;

	// 运动用户ID
	private int userId;

	// 运动开始时间
	private long startTime;

	// 运动结束时间
	public long endTime;

	// 运动时间（秒）
	private int timeCount;

	// 运动距离
	private double distance;

	// 运动坐标
	private String positions;

	// 资源标识
	private int source;

	// 运动模式
	private int pattern;
	
	// 运动类型
		private int type;

	// 一个Ｌ表示的时间范围
	private String xScale;

	// 高度每个小格子的数据
	private String altitudeYScale;

	// 速度每个小格子的数据
	private String speedYScale;

	// 高度（逗号间隔）
	private String altitudes;

	// 速度（逗号间隔）
	private String speeds;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * endTime is also a public field, so it can change without setEndTime. getTimeString wraps it
	 * in a Date, which reads it as milliseconds since the epoch.
	 */
	public long getEndTime() {
		return endTime;
	}

	/**
	 * Writes this instance's endTime only.
	 */
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getTimeCount() {
		return timeCount;
	}

	public void setTimeCount(int timeCount) {
		this.timeCount = timeCount;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getPositions() {
		return positions;
	}

	public void setPositions(String positions) {
		this.positions = positions;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public int getPattern() {
		return pattern;
	}

	public void setPattern(int pattern) {
		this.pattern = pattern;
	}

	/**
	 * Splits the seconds into hours, minutes and seconds. For example, 3725 gives h = 1, m = 125 /
	 * 60 = 2 and s = 5, which is shown as 1h2'5". Minutes and seconds are not zero-padded.
	 */
	public String getTimeCountString() {
		int h = timeCount / 3600;
		int m = (timeCount - h * 3600) / 60;
		int s = timeCount - h * 3600 - m * 60;
		return h + "h" + m + "'" + s + "\"";
	}

	// 格式化结束时间 精确到分钟
	public String getTimeString() {
		// Uses this instance's endTime.
		return TimeUtil.formatDataHM(new Date(endTime));
	}

	/**
	 * distance / 1000 times 3600 / timeCount is km/h when distance is in metres and timeCount in
	 * seconds: 5000 and 1800 give 10. A timeCount of 0 returns 0 instead of the Infinity or NaN
	 * that double division would give.
	 */
	public double getSpeed() {
		if (timeCount != 0) {
			return (distance / 1000) * (3600) / timeCount;
		}
		return 0;
	}
	
	/**
	 * Divides by 1000 with no rounding, so 2500 gives 2.5.
	 */
	public double getKm(){
		return distance /1000;
		
	}

	public String getxScale() {
		return xScale;
	}

	public void setxScale(String xScale) {
		this.xScale = xScale;
	}

	public String getSpeedYScale() {
		return speedYScale;
	}

	public void setSpeedYScale(String speedYScale) {
		this.speedYScale = speedYScale;
	}

	public String getAltitudes() {
		return altitudes;
	}

	public void setAltitudes(String altitudes) {
		this.altitudes = altitudes;
	}

	public String getSpeeds() {
		return speeds;
	}

	public void setSpeeds(String speeds) {
		this.speeds = speeds;
	}

	public String getAltitudeYScale() {
		return altitudeYScale;
	}

	public void setAltitudeYScale(String altitudeYScale) {
		this.altitudeYScale = altitudeYScale;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Leaves out id, type, the scales and the altitude and speed series.
	 */
	@Override
	public String toString() {
		return "userId = " + userId + ", startTime = " + startTime
				+ ", endTime = " + endTime + ", timeCount = " + timeCount+", distance = "+distance+", positions = "+positions+", source = "+source+", pattern = "+pattern;
	}
}
