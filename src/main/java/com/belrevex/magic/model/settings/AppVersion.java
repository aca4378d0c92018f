/*
 * A Serializable description of one app release: id, numeric version code, version name, facility,
 * update address, creation time and a list of update notes. updateUrl, updateDescList and
 * createTime are public fields and also have accessors, so they can be changed without the
 * setters.
 */
package com.belrevex.magic.model.settings;

import java.io.Serializable;
import java.util.List;

public class AppVersion implements Serializable {

	/**
	 * Fixed so that serialized AppVersion objects stay readable while this value stays the same.
	 */
	private static final long serialVersionUID = 1L;

	private int id;

	/**
	 * The numeric version is kept apart from the text newVersion. The two are set separately, and
	 * nothing keeps them in step.
	 */
	private int versionCode;

	private String newVersion;

	private String facility;
	
	public String updateUrl;
	
	public List<UpdateDesc> updateDescList;
	
	public String createTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNewVersion() {
		return newVersion;
	}

	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}

	public String getFacility() {
		return facility;
	}

	public void setFacility(String facility) {
		this.facility = facility;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public List<UpdateDesc> getUpdateDescList() {
		return updateDescList;
	}

	public void setUpdateDescList(List<UpdateDesc> updateDescList) {
		this.updateDescList = updateDescList;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	
	/**
	 * Adds the note only if List.contains, which compares with equals, does not already find it.
	 * The list must be set first: when it is null, getUpdateDescList returns null and the call
	 * throws NullPointerException.
	 */
	public void addUpdateDescList(UpdateDesc description) {
		if(!getUpdateDescList().contains(description)){  
            getUpdateDescList().add(description);  
        } 
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	
}
