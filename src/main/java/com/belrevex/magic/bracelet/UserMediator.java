/*
 * Static helpers that carry out account actions against the app server and keep local state in
 * step with each reply. Every call builds parallel name and value arrays and posts them through
 * HttpUtil.postWithParams. Calls that read a reply URL-decode it, parse it with org.json, and copy
 * fields into the shared ApplicationData user, the MCSharePreference store and UserRepository. The
 * "token" preference written by login or thirdLogin is read back by the profile updates and
 * reportLoginInfo, so those calls expect a login to have happened first. logout2 and
 * enterVisitorMode install an id-0 placeholder user, which reportLoginInfo and the menu code treat
 * as a visitor.
 */
package com.belrevex.magic.bracelet;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.MainApplication;
import com.belrevex.magic.core.ActivityStack;
import com.belrevex.magic.core.GsonUtil;
import com.belrevex.magic.core.HttpUtil;
import com.belrevex.magic.core.Logger2;
import com.belrevex.magic.core.MCException;
import com.belrevex.magic.core.exception.MCJSONException;
import com.belrevex.magic.core.exception.MCParamsException;
import com.belrevex.magic.dao.ScheduleRepository;
import com.belrevex.magic.dao.UserRepository;
import com.belrevex.magic.entity.User;
import com.belrevex.magic.model.Gender;
import com.belrevex.magic.service.TimerService;
import com.belrevex.magic.util.KeyUtil;
import com.belrevex.magic.util.MCSharePreference;
import com.belrevex.magic.util.SysApplication;
import com.belrevex.magic.util.TelePhoneInfoUtil;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMediator {

	/**
	 * Prefix shared by every endpoint below; each method appends its own /user/... path.
	 */
	private static final String BASE_URL = "http://app-server.example/magic/s/v1";

	/**
	 * Posts the account and password with device details, stores the returned token and user, and
	 * returns true. The method never returns false: a reply without "token" or "user", or one that
	 * is not JSON, raises MCJSONException, and a failed post surfaces through whatever
	 * postWithParams throws.
	 */
	public static boolean login(String account, String password,
			Activity activity) throws MCJSONException, MCParamsException {

		String deviceInfo = buildDeviceInfo(activity);
		String creative = TelePhoneInfoUtil.getDownloadSource();
		String ip = TelePhoneInfoUtil.getUserIp();
		
		// Only the KeyUtil.getMD5 result is posted. register and registerByPhone hand the raw
		// password on to login, which digests it again itself.
		String md5Password = KeyUtil.getMD5(password);
		// The two arrays are matched by index, so a name and its value must be added or removed
		// together.
		String[] paramNames = {"account", "password", "deviceInfo", "ip", "creative"};
		String[] paramValues = {account, md5Password, deviceInfo, ip, creative};
		String uri = BASE_URL + "/user/login";
		String response = HttpUtil.postWithParams(uri, paramNames, paramValues);
		// Parsing below reads the URL-decoded text, not the raw reply.
		response = HttpUtil.decodeUrl(response);

		try {
			JSONObject json = new JSONObject(response);
			
			String token = json.getString("token");
			MCSharePreference.put("token", token);
			String userJson = json.getString("user");
			// The "user" field is itself a JSON string, which Gson turns into a User.
			User result = GsonUtil.fromJson2(userJson, User.class);
			// The user is kept in three places: in memory, in the userId preference that autoLogin
			// reads on the next start, and in the local row that autoLogin looks up by that id.
			ApplicationData.getInstance().setUser(result);
			MCSharePreference.put("userId", result.getId());

			UserRepository.upsertUser(result);
		} catch (JSONException e) {
			e.printStackTrace();
			// The JSONException is printed but not attached, so callers only ever see
			// MCJSONException.
			throw new MCJSONException();
		}

		return true;
	}

	/**
	 * Gathers device and client details into one JSON string, which is sent as the deviceInfo
	 * parameter. If a put throws, the keys after it are skipped and the partial object is still
	 * returned.
	 */
	private static String buildDeviceInfo(Activity activity) {

		JSONObject json = new JSONObject();
		try {
			json.put("udid", TelePhoneInfoUtil.getUdid(activity));
			json.put("clientVersion", TelePhoneInfoUtil.getVersion(activity));
			json.put("device", Build.DEVICE);
			json.put("model", Build.MODEL);
			json.put("product", Build.PRODUCT);
			json.put("phoneVersion", TelePhoneInfoUtil.getPhoneVersion());
			json.put("ratio", TelePhoneInfoUtil.getRatio(activity));
			json.put("network", TelePhoneInfoUtil.getNetwork(activity));
			json.put("op", TelePhoneInfoUtil.getOP(activity));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json.toString();
	}

	/**
	 * Posts the same fields as login to the register endpoint and ignores the reply body. It then
	 * logs in with the same raw password, so the result and the stored state are exactly those of
	 * login.
	 */
	public static boolean register(String account, String password,
			Activity activity) throws MCJSONException, MCParamsException {

		String deviceInfo = buildDeviceInfo(activity);
		String creative = TelePhoneInfoUtil.getDownloadSource();
		String ip = TelePhoneInfoUtil.getUserIp();
		
		String md5Password = KeyUtil.getMD5(password);
		String[] paramNames = {"account", "password", "deviceInfo", "ip", "creative"};
		String[] paramValues = {account, md5Password, deviceInfo, ip, creative};
		String uri = BASE_URL + "/user/register";
		
		HttpUtil.postWithParams(uri, paramNames, paramValues);

		return login(account, password, activity);
	}
	
	/**
	 * Registers with a telephone number and a telCode, sending no device info, then logs in using
	 * the telephone as the account.
	 */
	public static boolean registerByPhone(String telephone, String password, String telCode,
			Activity activity) throws MCJSONException, MCParamsException {
		String md5Password = KeyUtil.getMD5(password);
		String[] paramNames = {"telephone", "password", "telCode"};
		String[] paramValues = {telephone, md5Password, telCode};
		String uri = BASE_URL + "/user/register";
		
		HttpUtil.postWithParams(uri, paramNames, paramValues);

		return login(telephone, password, activity);
	}

	/**
	 * Posts only the number; nothing from the reply is read.
	 */
	public static void sendTelCode(String telephone)
			throws MCParamsException {
		String[] paramNames = {"telephone"};
		String[] paramValues = {telephone};
		String uri = BASE_URL + "/user/sendTelCode";
		
		HttpUtil.postWithParams(uri, paramNames, paramValues);
	}
	
	/**
	 * Logs in with a third-party access token and stores the token, the user and the openid. It
	 * returns true only when the reply's "first" field equals -1; any other value gives false, and
	 * a missing "first" raises MCJSONException after the user has already been stored.
	 */
	public static boolean thirdLogin(String openid, String accessToken,
			Activity activity) throws MCJSONException, MCParamsException {

		String deviceInfo = buildDeviceInfo(activity);
		String creative = TelePhoneInfoUtil.getDownloadSource();
		String ip = TelePhoneInfoUtil.getUserIp();

		String[] paramNames = {"accessToken", "deviceInfo", "creative", "ip"};
		String[] paramValues = {accessToken, deviceInfo, creative, ip};
		String uri = BASE_URL + "/user/thirdLogin";
		
		String response = HttpUtil.postWithParams(uri, paramNames, paramValues);
		response = HttpUtil.decodeUrl(response);

		try {
			JSONObject json = new JSONObject(response);
			
			String token = json.getString("token");
			MCSharePreference.put("token", token);
			String userJson = json.getString("user");
			User result = GsonUtil.fromJson2(userJson, User.class);
			ApplicationData.getInstance().setUser(result);
			MCSharePreference.put("userId", result.getId());
			// The openid is not posted, only kept locally. autoLogin requires this key for QQ
			// users; without it, their saved session is not restored.
			MCSharePreference.put("openid", openid);

			UserRepository.upsertUser(result);
			
			int first = json.getInt("first");
			
			if(first == -1){
				return true;
			}else{
				return false;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MCJSONException();
		}

	}

	/**
	 * Links the account to the access token on the server, then marks the in-memory user as QQ and
	 * saves it, which makes logout2 also sign out of the Tencent SDK. A current user must be set
	 * in ApplicationData.
	 */
	public static void bindQQAccount(String accessToken, String account)
			throws MCParamsException {

		String[] paramNames = {"account", "accessToken"};
		String[] paramValues = {account, accessToken};
		String uri = BASE_URL + "/user/accountBound";
		
		HttpUtil.postWithParams(uri, paramNames, paramValues);

		User user = ApplicationData.getInstance().getUser();
		user.setPlatformType("QQ");
		UserRepository.upsertUser(user);
		
	}


	public static void verifyNickName(String nickName) throws MCParamsException {
		// Stays null if no login has stored a token, and is then posted as null.
		String token = MCSharePreference.getString("token", null);
		String[] paramNames = {"token", "nickname"};
		String[] paramValues = {token, nickName};
		String uri = BASE_URL + "/user/verifyNickName";
		
		// The reply is discarded, so callers learn the outcome only through an exception or its
		// absence.
		HttpUtil.postWithParams(uri, paramNames, paramValues);
	}
	
	/**
	 * Uploads the nickname and portrait value. The local user then gets the nickname and the
	 * server's "headImageUrl", not the uploaded value.
	 */
	public static void updateProfile(String nickname, String encryptImage)
			throws MCJSONException, MCParamsException {
		String token = MCSharePreference.getString("token", null);
		String[] paramNames = {"token", "nickname", "portrait"};
		String[] paramValues = {token, nickname, encryptImage};
		String uri = BASE_URL + "/user/updateUser";
		
		String response = HttpUtil.postWithParams(uri, paramNames, paramValues);
		response = HttpUtil.decodeUrl(response);

		try {
			JSONObject json = new JSONObject(response);
			
			User user = ApplicationData.getInstance().getUser();
			user.setNickname(nickname);
			user.setPortrait(json.getString("headImageUrl"));
			
			UserRepository.updateUserProfile(user);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MCJSONException();
		}
	}
	
	/**
	 * Uses the same update endpoint as updateProfile but sends only the nickname, and reads
	 * nothing from the reply.
	 */
	public static void updateNickname(String nickname) throws MCParamsException{
		String token = MCSharePreference.getString("token", null);
		String[] paramNames = {"token", "nickname"};
		String[] paramValues = {token, nickname};
		String uri = BASE_URL + "/user/updateUser";
		
		HttpUtil.postWithParams(uri, paramNames, paramValues);
		
		User user = ApplicationData.getInstance().getUser();
		user.setNickname(nickname);
		UserRepository.updateUserProfile(user);
	}
	
	public static void updateBodyProfile(int gender, long birthday, int weightKg, int heightCm)
			throws MCParamsException {
		String token = MCSharePreference.getString("token", null);
		String[] paramNames = {"token", "gender", "birthday", "weight", "height"};
		// Numbers are sent as decimal strings, e.g. birthday 631152000000 becomes "631152000000".
		String[] paramValues = {token, gender+"", birthday+"", weightKg+"", heightCm+""};
		String uri = BASE_URL + "/user/updateUser";
		
		HttpUtil.postWithParams(uri, paramNames, paramValues);
		
		User user = ApplicationData.getInstance().getUser();
		user.setBirthday(birthday);
		user.setGenderCode(gender);
		// Gender code 0 maps to female and every other code, e.g. 1 or 2, maps to male.
		if(user.getGenderCode()==0){
			user.setGender(Gender.female);
		}else{
			user.setGender(Gender.male);
		}
		user.setWeight(weightKg);
		user.setHeight(heightCm);
		
		UserRepository.updateUserBody(user);
	}
	
	public static void logout2() {
		// The platform type is read first, before ApplicationData.reset and MCSharePreference.free
		// run. This requires a non-null current user.
		String platformType = ApplicationData.getInstance().getUser().getPlatformType();
		if(platformType!=null && platformType.equals("QQ")){
			Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", MainApplication.getInstance());
			tencent.logout(MainApplication.getInstance());
		}

		ApplicationData.reset();
		
		MCSharePreference.free();
		
		// Installs an id-0 placeholder, so code calling getUser() after logout still gets a
		// non-null user.
		User u = new User();
		u.setId(0);
		u.setNickname("未登录");
		u.setPortrait("");
		u.setEmail("");
		ApplicationData.getInstance().setUser(u);
	}

	/**
	 * Restores the session from the stored userId. It returns true only when that id is non-zero,
	 * a local row exists and, for a QQ user, an openid is stored. For example, userId 42 with a QQ
	 * row but no openid returns false and leaves ApplicationData untouched.
	 */
	public static boolean autoLogin() {
		
		boolean isLogin = true;
		
		int userId = MCSharePreference.getInt("userId", 0);
		if(userId!=0){
			User user = UserRepository.getUserById(userId);
			if(user!=null){
				
				boolean logout = false;
				//qq，openid为空的话自动登出
				if("QQ".equalsIgnoreCase(user.getPlatformType())){
					String openid = MCSharePreference.getString("openid", null);
					if(openid==null){
						logout = true;
						isLogin = false;
					}
				}
				if(!logout){
					ApplicationData.getInstance().setUser(user);
				}
			}else{
				isLogin = false;
			}
		}else{
			isLogin = false;
		}
		
		return isLogin;
	}

	//enter visitor mode
	public static void enterVisitorMode() {
		// Schedules saved under user id 0 are removed before the visitor is installed, so a new
		// visitor session starts without schedules from an earlier one.
		ScheduleRepository.getInstance().deleteScheduleByUserId(0);
		User u = new User();
		u.setId(0);
		u.setNickname("未登录");
		u.setEmail("");
		u.setPortrait("");
		ApplicationData.getInstance().setUser(u);
	}

	/**
	 * Changes only the in-memory user; unlike updateBodyProfile, nothing is posted or saved to
	 * UserRepository.
	 */
	public static void setGenderAndBirthday(int gender, long birthday) {
		ApplicationData.getInstance().getUser().setGenderCode(gender);
		ApplicationData.getInstance().getUser().setBirthday(birthday);
	}

	public static void resetPassword(String password, String telephone,
			String email, String telCode)
			throws MCParamsException {
		String[] paramNames = {"newPassword", "account", "telephone", "telCode"};
		// The email goes out under the name "account"; the order here follows paramNames, not the
		// method's parameter order.
		String[] paramValues = {password, email, telephone, telCode};
		String uri = BASE_URL + "/user/resetPassword";
		
		HttpUtil.postWithParams(uri, paramNames, paramValues);
	}
	

	/**
	 * Reports how the current user signed in, together with a location. It returns false instead
	 * of throwing when the post fails with an MCException.
	 */
	public static boolean reportLoginInfo(Activity activity, double longitude,
			double latitude, String city, String province) {
		Logger2.logInfo("UserMediator", "sendLoginInfo");
		String token = MCSharePreference.getString("token", null);
		User user = ApplicationData.getInstance().getUser();
		String userId = user.getId()+"";
		String method = "";
		String number = "";
		// The method is chosen in order: id 0 gives "visitor" with the phone number, or "0" if
		// that is empty; a non-blank email gives "mail" with the email; otherwise the platform
		// type is used.
		if(user.getId()==0){
			method = "visitor";
			number = TelePhoneInfoUtil.getPhoneNumber(activity);
			if(number==null || "".equals(number)){
				number = "0";
			}
		}else if(user.getEmail()!=null && user.getEmail().trim().length()>0){
			method = "mail";
			number = user.getEmail();
		}else{
			// A null platform type is sent as is and falls to the phone-number branch.
			method = user.getPlatformType();
			if(method!=null && method.equalsIgnoreCase("QQ")){
				number = "";
			}else{
				number = TelePhoneInfoUtil.getPhoneNumber(activity);
			}
		}
		Logger2.logInfo("UserMediator.sendLoginInfo", "method = "+method);
		Logger2.logInfo("UserMediator.sendLoginInfo", "userId = "+userId);
		Logger2.logInfo("UserMediator.sendLoginInfo", "number = "+number);
		// For example, number 0, longitude 116.4, latitude 39.9, city A and province B give
		// "number:0,jd:116.4,wd:39.9,city:A,province:B".
		String detail = "number:"+number+",jd:"+longitude+",wd:"+latitude+",city:"+city+",province:"+province;
		
		String clientVersion = TelePhoneInfoUtil.getVersion(activity);
		String[] paramNames = {"token", "userId", "method", "detail", "clientVersion"};
		String[] paramValues = {token, userId, method, detail, clientVersion};
		String uri = BASE_URL + "/user/loginInfo";
		
		try{
			HttpUtil.postWithParams(uri, paramNames, paramValues);
			return true;
		}catch(MCException e){
			e.printStackTrace();
			return false;
		}
		
	}

	/**
	 * Clears the schedule, sync result and date, logs out, stops step counting if it is running,
	 * then finishes every tracked activity and exits the app.
	 */
	public static void exitApp(Activity activity) {
		ApplicationData.getInstance().setSchedule(null);
		ApplicationData.getInstance().setSyncResult(null);
		ApplicationData.getInstance().setDate(null);
		logout2();
		// logout2 has already run, so this check reads whatever running state ApplicationData
		// holds after its reset.
		if(ApplicationData.getInstance().isRunning()){//计步暂停
			ApplicationData.getInstance().setCounter(0);
			ApplicationData.getInstance().setRunning(false);
			ApplicationData.getInstance().setStepEnabled(false);
			Intent timerIntent = new Intent(activity, TimerService.class);  
			// The timer service is stopped through the passed activity, so that activity must
			// still be a live context.
			activity.stopService(timerIntent);
		}
		ActivityStack.finishAll();
		SysApplication.getInstance().exit();
	}
}
