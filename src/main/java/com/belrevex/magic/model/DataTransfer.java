package com.belrevex.magic.model;

import com.google.gson.Gson;

public class DataTransfer {

	/**
	 * A new Gson per call; generic type arguments of classOfT are not kept.
	 */
	public <T> T fromJson(String json,Class<T> classOfT){
		T t = com.belrevex.magic.core.GsonUtil.fromJson2(json, classOfT);
		return t;
	}
	
	public String toJson(Object src){
		String json = new Gson().toJson(src);
		return json;
	}
	
}
