/*
 * Read-only training item holding a list of step diagrams. Its fields come only from
 * deserialization, and the id is kept as a String even though it is numeric.
 */
package com.belrevex.magic.entity.personalTraining;

import java.io.Serializable;
import java.util.List;

/**
 * 一项训练，由若干动作图解组成
 */
public class Training implements Serializable {

	private static final long serialVersionUID = -1748235245012657380L;

	/** 数字 id */
	private String id;
	private String name;
	/** 简介，可能为空 */
	private String summary;
	/** 动作图解，至少一项 */
	private List<Diagram> diagramList;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSummary() {
		return summary;
	}

	public List<Diagram> getDiagramList() {
		return diagramList;
	}
}
