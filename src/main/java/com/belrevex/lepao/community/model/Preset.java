package com.belrevex.lepao.community.model;

/**
 * One alarm slot on the band (opcode 0x0c): a 16-bit id followed by two parameter bytes.
 * The id is the alert time in half-minutes since midnight (0..2878; 0xFFFF marks an empty slot),
 * the first parameter is the weekday cycle bit mask (0x80 = one-shot), the second is unused (0).
 */
public class Preset {

	private int alertTime;
	private int cycle;

	/**
	 * @param alertTime 提醒时间（半分钟数）
	 * @param cycle 重复周期位掩码
	 */
	public Preset(int alertTime, int cycle) {
		this.alertTime = alertTime;
		this.cycle = cycle;
	}

	public int getId() {
		return alertTime & 0xFFFF;
	}

	public int getFirstParam() {
		return cycle & 0xFF;
	}

	public int getSecondParam() {
		return 0;
	}

	@Override
	public String toString() {
		return "Preset [alertTime=" + alertTime + ", cycle=" + cycle + "]";
	}
}
