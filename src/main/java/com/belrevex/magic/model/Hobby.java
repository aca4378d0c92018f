package com.belrevex.magic.model;

/**
 * 运动爱好，由 assets 中的 hobbyList.data（Gson）解析
 */
public class Hobby {

	private int id;
	private String name;
	/** 选中状态的 drawable 名称 */
	private String selectedId;
	/** 未选中状态的 drawable 名称 */
	private String unselectedId;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSelectedId() {
		return selectedId;
	}

	public String getUnselectedId() {
		return unselectedId;
	}
}
