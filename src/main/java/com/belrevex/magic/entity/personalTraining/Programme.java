package com.belrevex.magic.entity.personalTraining;

import java.io.Serializable;
import java.util.List;

/**
 * 训练节目，由 assets 中的 programmeList.data（Gson）解析
 */
public class Programme implements Serializable {

	private static final long serialVersionUID = -4515404473066151542L;

	/** 节目 id，与 Schedule.programmeId 对应 */
	private String id;
	/** 节目类型（ApplicationData.programmeMap 的键） */
	private String type;
	private String name;
	/** "目录/图片;目录/图片"：第一部分是 assets 目录，第二部分是 BASE_DATA_DIR 下的图标文件 */
	private String icon;
	/** 节目的训练日 */
	private List<TrainingDay> trainingDayList;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public List<TrainingDay> getTrainingDayList() {
		return trainingDayList;
	}
}
