/*
 * Read-only day within a programme: its offset in days from the start and the trainings done that
 * day.
 */
package com.belrevex.magic.entity.personalTraining;

import java.io.Serializable;
import java.util.List;

/**
 * 节目中的一个训练日
 */
public class TrainingDay implements Serializable {

	private static final long serialVersionUID = 6164624916312342580L;

	/** 距节目开始的天数 */
	private int days;
	/** 当天的训练 */
	private List<Training> trainingList;

	public int getDays() {
		return days;
	}

	public List<Training> getTrainingList() {
		return trainingList;
	}
}
