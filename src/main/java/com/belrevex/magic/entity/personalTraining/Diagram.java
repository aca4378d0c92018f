/*
 * Read-only step diagram. It has no setters or constructor, so its fields are filled only by
 * deserialization, and the image path and HTML text are kept as stored.
 */
package com.belrevex.magic.entity.personalTraining;

import java.io.Serializable;

/**
 * 训练动作图解
 */
public class Diagram implements Serializable {

	private static final long serialVersionUID = 2911683017356283764L;

	private int id;
	private String name;
	/** 图片路径，第一个 '/' 之后的部分相对于 assets 的 belrevex_data/ */
	private String image;
	/** 动作说明（HTML） */
	private String description;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getDescription() {
		return description;
	}
}
