/*
 * Icon and name pair for the result page; id holds a drawable resource id, not a record key.
 */
package com.belrevex.magic.model;

/**
 * 训练结果页的一项：图标（drawable id）和名称
 */
public class TargetItem {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
