/*
 * Holds one user's follow of a programme: which programme, when it began and was created, its
 * status, the postpones left, the per-lesson Excution list and two weekly reminder times, one for
 * workdays and one for weekends. It is a Serializable bean whose fields are reached only through
 * getters and setters, and none of them checks or derives anything.
 */
package com.belrevex.magic.entity.personalTraining;

import java.io.Serializable;
import java.util.List;

/**
 *日程,用户开始follow一个节目时候创建
 */
public class Schedule implements Serializable{
	
	/**
	 * The fixed value lets serialized schedules be read back while it stays the same; changing it
	 * makes Java serialization reject data written under the old value.
	 */
	private static final long serialVersionUID = 3563005073272462435L;

	/**
	 * 每周有7天
	 */
	private static final int DAYS_PER_PERIOD = 7;
	
	/**
	 * 持续
	 */
	public static final int ONGOING = 0;
	/**
	 * 放弃了
	 */
	public static final int GIVEUP = 1;
	/**
	 * 完成了
	 */
	public static final int COMPLETE = 2;
	
	/** 节目的id*/
	private String programmeId;
	/**
	 * Kept apart from programmeId: id identifies this schedule, programmeId identifies the
	 * programme it follows.
	 */
	private String id;
	/**订阅开始的时间*/
	private long beginTime;
	
	/**关于节目的状态:0:一直在继续;1:放弃了;2:完成了*/
	private int status;
	/**一周可以推迟的次数*/
	private int remainPostponeTimes = 3;
	
	/**
	 * 节目的每一堂课，总共课个属=每周课个数*周节目总数
	 */
	private List<Excution> excutionList;
	/**
	 * 每周全勤提醒时间(工作日)
	 */
	private long alermTimeInWorkingDay;
	/**
	 * 每周全勤提醒时间(周末)
	 */
	private long alermTimeInWeekend;
	private long createTime;
	
	public String getProgrammeId() {
		return programmeId;
	}
	public void setProgrammeId(String programmeId) {
		this.programmeId = programmeId;
	}
	public long getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}
	/**
	 * Each new Schedule starts with 3 postpones left. In this class the count changes only through
	 * setRemainPostponeTimes, which stores any int without range checks.
	 */
	public int getRemainPostponeTimes() {
		return remainPostponeTimes;
	}
	public void setRemainPostponeTimes(int remainPostponeTimes) {
		this.remainPostponeTimes = remainPostponeTimes;
	}
	/**
	 * Returns the stored list itself, not a copy, so changes to it change this schedule. It is
	 * null until setExcutionList is called.
	 */
	public List<Excution> getExcutionList() {
		return excutionList;
	}
	public void setExcutionList(List<Excution> excutionList) {
		this.excutionList = excutionList;
	}
	public long getAlermTimeInWorkingDay() {
		return alermTimeInWorkingDay;
	}
	public void setAlermTimeInWorkingDay(long alermTimeInWorkingDay) {
		this.alermTimeInWorkingDay = alermTimeInWorkingDay;
	}
	public long getAlermTimeInWeekend() {
		return alermTimeInWeekend;
	}
	public void setAlermTimeInWeekend(long alermTimeInWeekend) {
		this.alermTimeInWeekend = alermTimeInWeekend;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	/**
	 * A new Schedule has status 0, which equals ONGOING. setStatus stores any int, not only
	 * ONGOING, GIVEUP or COMPLETE.
	 */
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
}
