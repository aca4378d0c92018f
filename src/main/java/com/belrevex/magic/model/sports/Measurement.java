/*
 * A list of Measure points plus the time unit they are spaced by; only the list can be read back.
 */
package com.belrevex.magic.model.sports;

import java.util.List;

/**
 * 一组按时间单位排列的 Measure（趋势图数据）
 */
public class Measurement {

	private List<Measure> list;
	private TimeUnit timeUnit;

	public List<Measure> getList() {
		return list;
	}

	public void setList(List<Measure> list) {
		this.list = list;
	}

	public void setTimeUnit(TimeUnit timeUnit) {
		this.timeUnit = timeUnit;
	}
}
