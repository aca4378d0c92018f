/*
 * One row of the plan list. Each constructor fixes the row type and fills only that kind's fields,
 * so getters for the other kinds return null or false.
 */
package com.belrevex.magic.model;

import com.belrevex.magic.entity.personalTraining.Training;

import java.util.Date;

/**
 * 训练计划列表中的一行：0 周标题，1 训练日，2 训练项
 */
public class PTPlanMessage {

	public static final int TYPE_WEEK = 0;
	public static final int TYPE_DAY = 1;
	public static final int TYPE_TRAINING = 2;

	private int type;
	private String week;
	private String day;
	private boolean done;
	private String time;
	private Date trainingDate;
	private Training training;

	/** 周标题 */
	public PTPlanMessage(String week) {
		// A week row leaves day, time, date and training null and done false.
		this.type = TYPE_WEEK;
		this.week = week;
	}

	/** 训练日：日期文字、是否完成、提醒时间 */
	public PTPlanMessage(String day, boolean done, String time, Date trainingDate) {
		this.type = TYPE_DAY;
		this.day = day;
		this.done = done;
		this.time = time;
		this.trainingDate = trainingDate;
	}

	/** 训练项 */
	public PTPlanMessage(Training training) {
		// A training row carries only the Training, so callers should check getType before reading
		// other fields.
		this.type = TYPE_TRAINING;
		this.training = training;
	}

	public int getType() {
		return type;
	}

	public String getWeek() {
		return week;
	}

	public String getDay() {
		return day;
	}

	public boolean isDone() {
		return done;
	}

	public String getTime() {
		return time;
	}

	public Date getTrainingDate() {
		return trainingDate;
	}

	public Training getTraining() {
		return training;
	}
}
