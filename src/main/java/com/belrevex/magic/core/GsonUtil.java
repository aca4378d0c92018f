package com.belrevex.magic.core;

import com.google.gson.Gson;

/**
 * Gson parsing in one place (model.DataTransfer.fromJson delegates here). A new Gson per call;
 * generic type arguments of classOfT are not kept.
 */
public class GsonUtil {

	public static <T> T fromJson2(String json, Class<T> classOfT) {
		return new Gson().fromJson(json, classOfT);
	}
}
