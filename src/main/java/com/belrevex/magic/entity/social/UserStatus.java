/*
 * Two task states for a user: userStart with code 0 and UserEnd with code 1. code() gives the int
 * and valueOf(int) maps it back.
 */
package com.belrevex.magic.entity.social;

/**
 * 用户对于任务的完成状态
 */
public enum UserStatus {
	/**
	 * 进行中（时间轴从开始到结束）
	 */
	userStart(0),
	/**
	 * 结束了（监控不再接受用户动态的变化）
	 */
	UserEnd(1);
	
	private int code;
	
	private UserStatus(int code){
		this.code = code;
	}
	
	public int code(){
		return code;
	}
	
	/**
	 * 依据状态码，返回用户状态，未知的状态码抛出异常
	 */
	public static UserStatus valueOf(int code){
		UserStatus status = null;
		// Any code other than 0 or 1 throws a RuntimeException, so stored codes must stay in that
		// range.
		switch(code){
		case 0:
			status = userStart;
			break;
		case 1:
			status = UserEnd;
			break;
		default:
			throw new RuntimeException("wrong code:"+code);
		}
		return status;
	}
}
