/*
 * Lists the event kinds, each with a fixed int code from 0 to 9. code() returns that int and
 * valueOf(int) turns it back into the constant.
 */
package com.belrevex.magic.entity.social;

public enum MagicEventType {
	privateteach1(0), 	//1st warming
	privateteach2(1), //2nd warming
	privateteach3(2), //3rd camplete
	privateteach4(3), //give up 
	
	movement(4), //运动
	hournotes(5), //每小时小结
	syncData(6),  //同步数据
	timelineTip(7),  //时间轴信息
	braceletSport(8), //手环运动
	braceletSleep(9); //手环运动睡觉
	
	private int code;
	
	private MagicEventType(int code){
		this.code = code;
	}
	
	public int code(){
		return code;
	}
	
	/**
	 * 依据状态码，返回事件类型，未知的状态码抛出异常
	 */
	public static MagicEventType valueOf(int code){
		MagicEventType type = null;
		// Maps each code to its constant, for example 6 to syncData. Codes outside 0–9 throw a
		// RuntimeException instead of returning null. This int overload sits beside the enum's
		// built-in valueOf(String).
		switch(code){
		case 0:
			type =privateteach1;
			break;
		case 1:
			type = privateteach2;
			break;
		case 2:
			type = privateteach3;
			break;
		case 3:
			type = privateteach4;
			break;
		case 4:
			type = movement;
			break;
		case 5:
			type = hournotes;
			break;
		case 6:
			type =syncData;
			break;
		case 7:
			type = timelineTip;
			break;
		case 8:
			type =braceletSport;
			break;
		case 9:
			type =braceletSleep;
			break;
		default:
			throw new RuntimeException("wrong code:"+code);
		}
		return type;
	}
}
