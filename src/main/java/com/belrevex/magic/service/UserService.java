/*
 * Sends personal-training and account requests to the app server by form-posting a parameter map
 * to a fixed endpoint per method. Each method creates its own HttpUtil and hands the caller's
 * HttpResponseHandler to it, so results arrive only through that callback.
 */
package com.belrevex.magic.service;

import java.util.Map;

public class UserService {
	
	/**
	 * The class holds no fields, so an instance can be shared and calls do not affect one another.
	 */
	public void createSchedule(Map<String, String> params, HttpResponseHandler httpResponseHandler){
		HttpUtil httpUtil = new HttpUtil();
    	httpUtil.post(params, 
    			"http://app-server.example/magic/s/v1/schedule/createSchedule", httpResponseHandler);
	}
	
	/**
	 * Params pass through unchanged; callers must supply whatever keys the endpoint expects.
	 */
	public void deprecateSchedule(Map<String, String> params, HttpResponseHandler httpResponseHandler){
		HttpUtil httpUtil = new HttpUtil();
    	httpUtil.post(params, 
    			"http://app-server.example/magic/s/v1/schedule/deperateSchedule", httpResponseHandler);	
	}
	
	public void postExcution(Map<String, String> params, HttpResponseHandler httpResponseHandler){
		HttpUtil httpUtil = new HttpUtil();
    	httpUtil.post(params, 
    			"http://app-server.example/magic/s/v1/schedule/saveExcution", httpResponseHandler);
		
	}
	
	public void exitAccount(Map<String, String> params, HttpResponseHandler httpResponseHandler){
		HttpUtil httpUtil = new HttpUtil();
    	httpUtil.post(params, 
    			"http://app-server.example/magic/s/v1/schedule/saveExcution", httpResponseHandler);
		
	}
	
	public void addNewPersonalSport(Map<String, String> params, HttpResponseHandler httpResponseHandler){
		HttpUtil httpUtil = new HttpUtil();
    	httpUtil.post(params, 
    			"http://app-server.example/magic/s/v1/user/addNewPersonalSport", httpResponseHandler);
		
	}
	
	public void postPhoneNumber(Map<String, String> params, HttpResponseHandler httpResponseHandler){
		HttpUtil httpUtil = new HttpUtil();
    	httpUtil.post(params, 
    			"http://app-server.example/magic/s/v1/user/addNewPersonalSport", httpResponseHandler);
		
	}
	
}
