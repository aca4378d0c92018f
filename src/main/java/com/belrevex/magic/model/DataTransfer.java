/*
 * Reads JSON through GsonUtil.fromJson2 and writes JSON with a new default Gson for each call.
 */
package com.belrevex.magic.model;

import com.google.gson.Gson;

public class DataTransfer {

	public <T> T fromJson(String json,Class<T> classOfT){
		return com.belrevex.magic.core.GsonUtil.fromJson2(json, classOfT);
	}
	
	public String toJson(Object src){
		return new Gson().toJson(src);
	}
	
}
