/*
 * Timeline event record with a type, time, creator, text, optional lists, a Measure and the
 * creator's status, all set and read through plain accessors. Only the personal-sport object is
 * marked transient.
 */
package com.belrevex.magic.entity.social;

import com.belrevex.magic.model.sports.Measure;
import com.belrevex.magic.model.sports.PersonalSport;

import java.util.ArrayList;

/**
 * 时间轴上的一个事件（运动、同步、训练提醒等），按列存入事件表
 */
public class MagicEvent {

	private MagicEventType eventType;
	private long time;
	/** 创建者（用户 id） */
	private long creater;
	private String content;
	/**
	 * Raw ArrayList with no element type fixed by the code, so readers must know what each list
	 * holds and cast the elements themselves.
	 */
	@SuppressWarnings("rawtypes")
	private ArrayList participants;
	@SuppressWarnings("rawtypes")
	private ArrayList imageList;
	/**
	 * Sport amounts for the event; Measure is Serializable, so it can be stored as one object.
	 */
	private Measure measure;
	@SuppressWarnings("rawtypes")
	private ArrayList tracks;
	/**
	 * busId and dayIndex are stored as given; no meaning or range is checked here.
	 */
	private int busId;
	private UserStatus createrStatus;
	private int dayIndex;
	/** 个人运动（不入库） */
	private transient PersonalSport personalSport;

	public MagicEventType getEventType() {
		return eventType;
	}

	public void setEventType(MagicEventType eventType) {
		this.eventType = eventType;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getCreater() {
		return creater;
	}

	public void setCreater(long creater) {
		this.creater = creater;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@SuppressWarnings("rawtypes")
	public ArrayList getParticipants() {
		return participants;
	}

	@SuppressWarnings("rawtypes")
	public void setParticipants(ArrayList participants) {
		this.participants = participants;
	}

	@SuppressWarnings("rawtypes")
	public ArrayList getImageList() {
		return imageList;
	}

	@SuppressWarnings("rawtypes")
	public void setImageList(ArrayList imageList) {
		this.imageList = imageList;
	}

	public Measure getMeasure() {
		return measure;
	}

	public void setMeasure(Measure measure) {
		this.measure = measure;
	}

	@SuppressWarnings("rawtypes")
	public ArrayList getTracks() {
		return tracks;
	}

	@SuppressWarnings("rawtypes")
	public void setTracks(ArrayList tracks) {
		this.tracks = tracks;
	}

	public int getBusId() {
		return busId;
	}

	public void setBusId(int busId) {
		this.busId = busId;
	}

	public UserStatus getCreaterStatus() {
		return createrStatus;
	}

	public void setCreaterStatus(UserStatus createrStatus) {
		this.createrStatus = createrStatus;
	}

	public int getDayIndex() {
		return dayIndex;
	}

	public void setDayIndex(int dayIndex) {
		this.dayIndex = dayIndex;
	}

	public PersonalSport getPersonalSport() {
		return personalSport;
	}

	public void setPersonalSport(PersonalSport personalSport) {
		this.personalSport = personalSport;
	}
}
