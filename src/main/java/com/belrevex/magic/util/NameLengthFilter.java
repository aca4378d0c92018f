/*
 * Length rules for nicknames, where each character in U+4E00 to U+9FA5 counts as two and any other
 * as one. An InputFilter rejects any edit that pushes the weight past maxEn, and a static check
 * accepts a weight of 4 to 10.
 */
package com.belrevex.magic.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NameLengthFilter implements InputFilter
{
		private Context context;
	    private int maxEn;// 最大英文/数字长度 一个汉字算两个字母

	    public NameLengthFilter(Context context,int length)
	    {
	    	this.context = context;
	    	this.maxEn=length;
	    }

	    private static String regEx = "[\\u4e00-\\u9fa5]";

	    @Override
	    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	    {
	        // Weighs the text that survives the edit plus the insertion. With maxEn 10 and "ab"
	        // kept, inserting four such characters makes 2 + 8 = 10 and passes. Five make 12, so
	        // the toast shows and "" blocks the whole insertion.
	        String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length()).toString();
	        int destCount = kept.length() + getChineseCount(kept);
	        int sourceCount = source.toString().length() + getChineseCount(source.toString());
	        if (destCount + sourceCount > maxEn)
	        {
	            Toast toast = Toast.makeText(context, "昵称只能4~10个字符", Toast.LENGTH_SHORT);
	            toast.setGravity(Gravity.CENTER_VERTICAL, 0 , 0);
	            toast.show();
	            return "";
	        }
	        else
	        {
	            return source;
	        }
	    }

	    private static int getChineseCount(String str)
	    {
	        int count = 0;
	        Pattern p = Pattern.compile(regEx);
	        Matcher m = p.matcher(str);
	        while (m.find())
	        {
	            // The pattern has no groups, so groupCount() is 0 and each match adds exactly 1.
	            for (int i = 0; i <= m.groupCount(); i++)
	            {
	                count = count + 1;
	            }
	        }
	        return count;
	    }
	    
	    
	    public static boolean checkNickname(String userNickname)
	    {
	    	boolean nickNameFormat = true;
	    	int length = userNickname.length() + NameLengthFilter.getChineseCount(userNickname);
	        if (length > 10 || length < 4) {
	        	nickNameFormat = false;
	        }
	    	
	    	return nickNameFormat;
	    }
	
}
