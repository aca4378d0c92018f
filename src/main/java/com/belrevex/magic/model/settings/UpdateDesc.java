/*
 * A single update note, compared by its text alone.
 */
package com.belrevex.magic.model.settings;

import java.io.Serializable;

/**
 * 新版本的一条更新说明
 */
public class UpdateDesc implements Serializable {

	private static final long serialVersionUID = 4412790352616052318L;

	private String desc;

	public String getDesc() {
		return desc;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof UpdateDesc)) {
			return false;
		}
		String other = ((UpdateDesc) o).desc;
		// Two notes are equal when both texts are null or the strings are equal. hashCode uses the
		// same text (0 for null), so a hash set drops duplicate notes.
		return desc == null ? other == null : desc.equals(other);
	}

	@Override
	public int hashCode() {
		return desc == null ? 0 : desc.hashCode();
	}
}
