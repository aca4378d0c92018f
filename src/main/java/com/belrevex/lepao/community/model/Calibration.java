package com.belrevex.lepao.community.model;

/**
 * Calibration reply of the band (opcode 0x06): two big-endian 32-bit values from reply bytes 4-7
 * and 8-11. The first is the daily step target last written with setLevel.
 */
public class Calibration {

	/** 手环中的目标步数（setLevel 写入的值） */
	private int targetStep;
	/** Second value of the reply; nothing in the app reads it. */
	private int secondValue;

	public Calibration(int targetStep, int secondValue) {
		this.targetStep = targetStep;
		this.secondValue = secondValue;
	}

	public int getTargetStep() {
		return targetStep;
	}

	@Override
	public String toString() {
		return "Calibration [targetStep=" + targetStep + ", secondValue=" + secondValue + "]";
	}
}
