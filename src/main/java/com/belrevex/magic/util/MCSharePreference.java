/*
 * Key-name constants plus static typed get, put and remove helpers over Android SharedPreferences.
 * They use the file "properties", or, in the overloads taking dian, "properties" followed by that
 * number. Each helper fetches the preferences from the MainApplication instance on every call, and
 * each write is a synchronous commit whose success is returned. free() resets the per-user entries
 * of the default file. A key must be read with the getter matching the type it was written with.
 */
package com.belrevex.magic.util;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.belrevex.magic.MainApplication;

public class MCSharePreference
{
	public static final String IS_FIRST = "isFirst";// 是否第一次进入应用
	/** 是否第一次登陆 */
	public static final String IS_FIRST_LOGIN = "isFirstLogin";
	public static final String IS_NEW = "isNew";// 是否新用户
	public static final String USERID = "userId";//用户ID
	public static final String TOKEN = "token";//用户登录后的口令
	
	//蓝牙相关
	/**
	 * 是否是第一次连接蓝牙
	 */
	public static final String IS_CONNECTION_FIRST = "isConnectionFirst";
	public static final String IS_BRACELET_ALARM_SYNCED = "isBraceletAlarmSynced";//手环闹钟是否已经同步
	
	public static final String SYNC_FAILED_COUNT = "syncFailedCount";//数据同步失败的次数
	public static final String LAST_SYNC_TIME = "lastSyncTime";//最后一次同步时间
	public static final String HAS_SYNC_DATA = "hasSyncData";//是否已经同步过
	
	//我的计划
	public static final String PTPLAN_LAST_POSITION = "ptplanLastPosition";//私教我的计划最后一个位置
	
	//配置项
	public static final String APP_STEP_STATUS = "appStepStatus";//步数显示
	public static final String AUTO_MODE_STATUS = "autoModeStatus";//自动模式开关
	
	public static final String IS_SENSITIVITY_SYNCED = "isSensitivitySynced";//灵敏度是否同步
	public static final String BRACELET_SENSITIVITY = "braceletSensitivity";//手环端灵敏度
	public static final String APP_SENSITIVITY = "appSensitivity";//app端灵敏度
	
	public static final String IS_TARGET_SYNCED = "isTargetSynced";//目标是否同步
	public static final String BRACELET_TARGET = "braceletTarget";//手环端目标
	public static final String APP_TARGET = "appTarget";//app端目标
	
	public static final String IS_FOREGROUND = "isForeground";//是否处于前台

	//私动模块引导
	public static final String IS_FIRST_IN_PERSONALSPORT = "isFirstInPersonalSport";
	
	/** QQ登录的openid token */
	public static final String USER_QQ_OPENID = "openid";
	
	/**
	 * Resets per-user state in the default file only: some keys get fixed values, and others are
	 * removed so getters return the caller's default. Keys such as IS_FIRST, IS_NEW,
	 * LAST_SYNC_TIME and AUTO_MODE_STATUS are not touched and survive. Each step is its own
	 * commit.
	 */
	public static void free()
	{
		// The literal 0 picks the int overload, so USERID is stored as an int and must be read
		// with getInt; getLong on it would throw ClassCastException.
		MCSharePreference.put(USERID, 0);
		// Stored as an empty string rather than removed, so getString returns "" here, not the
		// caller's default.
		MCSharePreference.put(TOKEN, "");
		MCSharePreference.put(IS_BRACELET_ALARM_SYNCED, true);
		MCSharePreference.put(HAS_SYNC_DATA, false);
		MCSharePreference.put(PTPLAN_LAST_POSITION, 0);
		
		
		MCSharePreference.put(APP_STEP_STATUS, true);
		
		// Each synced flag is set true while the bracelet and app values it pairs with are
		// removed, so reads of those values fall back to defaults.
		MCSharePreference.put(IS_SENSITIVITY_SYNCED, true);
		MCSharePreference.remove(BRACELET_SENSITIVITY);
		MCSharePreference.remove(APP_SENSITIVITY);
		
		MCSharePreference.put(IS_TARGET_SYNCED, true);
		MCSharePreference.remove(BRACELET_TARGET);
		MCSharePreference.remove(APP_TARGET);
		
		MCSharePreference.remove(USER_QQ_OPENID);
		
		MCSharePreference.remove(IS_FIRST_IN_PERSONALSPORT);
	}

	/**
	 * 增加long类型数据
	 */
	public static Boolean put(String name, long param)
	{
		// Same file name as every non-numbered helper, and MODE_PRIVATE keeps it readable by this
		// app only.
		String s = "properties";
		SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(s, android.content.Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();

		// commit() writes synchronously on the calling thread and reports whether the values
		// reached persistent storage. That result is returned boxed.
		if (editor.putLong(name, param).commit())
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	// 按编号区分的配置文件
	public static Boolean put(int dian, String name, long param)
	{
		// dian is appended to the file name, so dian 3 reads and writes "properties3", separate
		// from "properties" and from other numbers.
		String s = "properties"+dian;
		SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(s, android.content.Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();

		if (editor.putLong(name, param).commit())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * 增加String类型数据
	 */
	public static Boolean put(String name, String param)
	{
		String s = "properties";
		SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(s, android.content.Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();

		if (editor.putString(name, param).commit())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	// 按编号区分的配置文件
	public static Boolean put(int dian, String name, String param)
	{
		String s = "properties"+dian;
		SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(s, android.content.Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();

		if (editor.putString(name, param).commit())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * 增加int类型数据
	 */
	public static Boolean put(String name, int param)
	{
		// Java picks this over the long overload for int arguments, and a value stored here reads
		// back only through getInt.
		String s = "properties";
		SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(s, android.content.Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();

		if (editor.putInt(name, param).commit())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	// 按编号区分的配置文件
	public static Boolean put(int dian, String name, int param)
	{
		String s = "properties"+dian;
		SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(s, android.content.Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();

		if (editor.putInt(name, param).commit())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * 增加Boolean类型数据
	 */
	public static Boolean put(String name, Boolean param)
	{
		// A null param is unboxed for putBoolean and throws NullPointerException.
		String s = "properties";
		SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(s, android.content.Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();

		if (editor.putBoolean(name, param).commit())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	// 按编号区分的配置文件
	public static Boolean put(int dian, String name, Boolean param)
	{
		String s = "properties"+dian;
		SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(s, android.content.Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();

		if (editor.putBoolean(name, param).commit())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * get long type data
	 */
	public static long getLong(String name, long defParam)
	{
		String s = "properties";
		SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(s, android.content.Context.MODE_PRIVATE);
		// Returns defParam when the key is absent. Throws ClassCastException if the key holds
		// another type, such as one written by put(String, int).
		return sharedPreferences.getLong(name, defParam);
	}
	
	// 按编号区分的配置文件
	public static long getLong(int dian, String name, long defParam)
	{
		String s = "properties"+dian;
		SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(s, android.content.Context.MODE_PRIVATE);
		return sharedPreferences.getLong(name, defParam);
	}

	/**
	 * get String type data
	 */
	public static String getString(String name, String defParam)
	{
		String s = "properties";
		SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(s, android.content.Context.MODE_PRIVATE);
		return sharedPreferences.getString(name, defParam);
	}
	

	// 按编号区分的配置文件
	public static String getString(int dian, String name, String defParam)
	{
		String s = "properties"+dian;
		SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(s, android.content.Context.MODE_PRIVATE);
		// Returns defParam when the key is absent from that numbered file, even if the default
		// file holds the same key.
		return sharedPreferences.getString(name, defParam);
	}

	/**
	 * get int type data
	 */
	public static int getInt(String name, int defParam)
	{
		String s = "properties";
		SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(s, android.content.Context.MODE_PRIVATE);
		// Same type rule: a long written by put(String, long) under this key would throw
		// ClassCastException here.
		return sharedPreferences.getInt(name, defParam);
	}
	

	// 按编号区分的配置文件
	public static int getInt(int dian, String name, int defParam)
	{
		String s = "properties"+dian;
		SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(s, android.content.Context.MODE_PRIVATE);
		return sharedPreferences.getInt(name, defParam);
	}

	/**
	 * get Boolean type data
	 */
	public static boolean getBoolean(String name, boolean defParam)
	{
		String s = "properties";
		SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(s, android.content.Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(name, defParam);
	}
	

	// 按编号区分的配置文件
	public static boolean getBoolean(int dian, String name, boolean defParam)
	{
		String s = "properties"+dian;
		SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(s, android.content.Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(name, defParam);
	}

	/**
	 * delete data
	 */
	public static boolean remove(String name)
	{
		// Acts only on the default file; entries of the same name in numbered files stay.
		if (MainApplication.getInstance().getSharedPreferences("properties", android.content.Context.MODE_PRIVATE).edit().remove(name).commit())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	// 按编号区分的配置文件
	public static boolean remove(int dian, String name)
	{
		String s = "properties"+dian;
		SharedPreferences sharedPreferences = MainApplication.getInstance().getSharedPreferences(s, android.content.Context.MODE_PRIVATE);
		// Removes the key from the numbered file only.
		if (sharedPreferences.edit().remove(name).commit())
		{
			return true;
		} else
		{
			return false;
		}
	}
}
