/*
 * Static helpers that turn small codes and numbers into display data: wheel labels for a number
 * range, labels and drawable ids keyed by the ids "1" to "6", zero-padded time text, and a hobby
 * list cut down to four names. No state is shared between them.
 */
package com.belrevex.magic.util;

import android.widget.TextView;

import com.belrevex.happyrun.R;
import com.belrevex.magic.model.Hobby;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InitDataUtil {

	/**
	 * Writes startNum..endNum into items as strings and maps each value to its position. For
	 * example, 1..12 with currentValue 5 maps "5" to "4" and returns 4. If currentValue is outside
	 * the range, the selectIndex passed in comes back.
	 */
	public static int initWheelItem(int endNum, int startNum, String[] items, int selectIndex, int currentValue, Map<String, String> map) {

		int index=0;
		if (items == null)
			items=new String[endNum - startNum + 1];
		for (int i=startNum;i<=endNum;i++) 
		{
			items[index]=String.valueOf(i);
			map.put(i+"", index+"");
			if (i==currentValue) {
				selectIndex=index;
			}
			index++;
		}
		return selectIndex;
	}

	
	/**
	 * Only the ids "1" to "6" get a label. Other strings are skipped, and existing keys are
	 * overwritten.
	 */
	public static void initDataMap(Map<String, String> map, List<String> array){
		for (String s: array) 
		{
			
			if("1".equals(s))
				map.put(s, "减肥");
			
				
			if("2".equals(s))
				map.put(s, "局部塑身");
			if("3".equals(s))
				map.put(s, "增肌");
			if("4".equals(s))
				map.put(s, "体质增强");
			if("5".equals(s))
				map.put(s, "办公室健身");
			if("6".equals(s))
				map.put(s, "我希望的计划");
			
		}
		
	}
	
	/**
	 * Unknown ids fall back to the suffix alone, and a null id throws NullPointerException.
	 */
	public static String getProgrammeDesc(String programmeId) {
		String programmeDesc = "菜鸟版";
		if(programmeId.equals("1"))
		{
			programmeDesc="减肥"+"菜鸟版";
		}else if(programmeId.equals("2"))
		{
			programmeDesc = "局部塑身"+"菜鸟版";
		}else if(programmeId.equals("3"))
		{
			programmeDesc = "增肌"+"菜鸟版";
		}else if(programmeId.equals("4"))
		{
			programmeDesc ="体质增强"+"菜鸟版";
		}else if(programmeId.equals("5"))
		{
			programmeDesc ="办公室工间操";
		}
		return programmeDesc;
	}

	/**
	 * Builds a new map on each call, keyed like initDataMap.
	 */
	public static Map<String, Integer> initPrivateTeachIconId()
	{
		Map<String, Integer> iconIdMap = new HashMap<String, Integer>();
		iconIdMap.put("1", R.drawable.icon_pt_fatloss);
		iconIdMap.put("2", R.drawable.icon_pt_shapeup);
		iconIdMap.put("3", R.drawable.icon_pt_gainer);
		iconIdMap.put("4", R.drawable.icon_pt_enhance);
		iconIdMap.put("5", R.drawable.icon_pt_office);
		iconIdMap.put("6", R.drawable.icon_pt_feedback);
		return iconIdMap;
	}

	/**
	 * 以 时:分:秒 格式显示时间，不足两位补0
	 */
	public static void initTimeView(int hour,int second,int minute,TextView textView)
	{
		// The parameters come as hour, second, minute, but the text reads hour:minute:second, so
		// hour 1, second 5, minute 30 shows "01:30:05".
		if(hour >= 10)
		{
			if(minute >= 10)
			{
				if(second >= 10)
				{
					textView.setText(String.valueOf(hour)+":"+minute+":"+second);
				}
				else
				{
					textView.setText(String.valueOf(hour)+":"+minute+":0"+second);
				}
			}
			else
			{
				if(second >= 10)
				{
					textView.setText(String.valueOf(hour)+":"+"0"+minute+":"+second);
				}
				else
				{
					textView.setText(String.valueOf(hour)+":"+"0"+minute+":0"+second);
				}
			}
		}
		else
		{
			if(minute >= 10)
			{
				if(second >= 10)
				{
					textView.setText("0"+hour+":"+minute+":"+second);
				}
				else
				{
					textView.setText("0"+hour+":"+minute+":0"+second);
				}
			}
			else
			{
				if(second >= 10)
				{
					textView.setText("0"+hour+":0"+minute+":"+second);
				}
				else
				{
					textView.setText("0"+hour+":0"+minute+":0"+second);
				}
			}
		}
		

	}

	/**
	 * Builds a new list in input order, and a hobby with a null name throws NullPointerException.
	 */
	public static List<Hobby> filterHobbyList(List<Hobby> list)
	{
		List<Hobby> newList = new ArrayList<Hobby>();
		for (int i = 0; i < list.size(); i++)
		{
			if (list.get(i).getName().equals("走路") || list.get(i).getName().equals("跑步") || list.get(i).getName().equals("骑行") || list.get(i).getName().equals("攀登"))
			{
				newList.add(list.get(i));
			}
		}
		
		return newList;
	}



}
