package com.belrevex.magic.service;

import com.belrevex.magic.entity.personalTraining.Programme;

import java.util.List;

/**
 * Result of a programme sync, kept in ApplicationData for PTPlanListActivityV2.
 */
public class SyncResultObject {

	private List<Programme> programmeList;

	public List<Programme> getProgrammeList() {
		return programmeList;
	}
}
