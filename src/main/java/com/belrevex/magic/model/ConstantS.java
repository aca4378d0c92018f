/*
 * Gathers the static settings for signing in and sharing through QQ, WeChat and Sina Weibo: app
 * ids and keys, authorize and callback addresses, request codes and permission scopes.
 */
package com.belrevex.magic.model;

public class ConstantS {

	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	
	public static final long QQ_APPID = 0L;
	
	/**
	 * A comma-separated permission list with no spaces, joined into one string when the class
	 * compiles.
	 */
	public static final String QQ_SCOPE = 
		"get_user_info,get_simple_userinfo,get_user_profile,"
		+"get_app_friends,add_share";
	
	public static final String QQ_AUTHORIZE_URL = 
		"https://openmobile.qq.com/oauth2.0/m_authorize?";
	
	public static final String QQ_CALLBACK_URL = "auth://tauth.qq.com/";
	
	/**
	 * The two QQ request codes, 1000 and 2, must stay different from each other so that results
	 * can be told apart.
	 */
	public static final int QQ_REQUEST_UPLOAD_PIC = 1000;
	
	public static final int QQ_REQUEST_SET_AVATAR = 2;

	

	/** 微信应用ID **/
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	
	/** 新浪微博常量  ***/
	
	public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY"; // 应用的APP_KEY
	public static final String WEIBO_xlSecretKey = "";
	/**
	 * Unlike the app key above, these constants hold request parameter names such as client_id and
	 * redirect_uri, not their values.
	 */
	public static final String WEIBO_RESPONSE_TYPE = "response_type";
	public static final String WEIBO_CLIENT_ID = "client_id";

	public static final String WEIBO_REDIRECT_URL = "http://www.sina.com"; // 回调网页
	public static final String WEIBO_USER_SCOPE = "scope";
	public static final String WEIBO_USER_REDIRECT_URL = "redirect_uri";
	
	public static final String WEIBO_DISPLAY = "display";
	public static final String WEIBO_PACKAGE_NAME = "packagename";
	public static final String WEIBO_KEY_HASH = "key_hash";
	
	/**
	 * The scope values are joined with commas, with no trailing comma, into a single constant
	 * string.
	 */
	public static final String WEIBO_SCOPE = "email,"  
	    + "direct_messages_read,"  
	    + "direct_messages_write,"  
	    + "friendships_groups_read,"  
	    + "friendships_groups_write,"  
	    + "statuses_to_me_read,"  
	    + "follow_app_official_microblog";//授权范围
}
