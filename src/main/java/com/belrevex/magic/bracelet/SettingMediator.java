/*
 * Handles app settings. It asks the server for a newer app version and caches it, fetches a
 * per-device configuration for the current hardware and stores it in preferences, and sends
 * feedback. It also switches app step counting and automatic upload mode through MCSharePreference
 * flags. The step-counting switches also set ApplicationData's enabled state, so the stored
 * preference and the in-memory flag change together.
 */
package com.belrevex.magic.bracelet;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.core.GsonUtil;
import com.belrevex.magic.core.HttpUtil;
import com.belrevex.magic.core.Logger2;
import com.belrevex.magic.core.exception.MCJSONException;
import com.belrevex.magic.core.exception.MCParamsException;
import com.belrevex.magic.model.settings.AppVersion;
import com.belrevex.magic.util.MCSharePreference;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingMediator {

	/**
	 * 检测App是否有更新版本, 如果有暂存在在App data中
	 * 
	 * @param context
	 * @return 是否有更新
	 * @throws MCParamsException
	 * @throws MCJSONException
	 */
	public static boolean checkAppUpdate(Context context) throws MCJSONException, MCParamsException {

		// If the package lookup fails, versionCode stays -1, so any server version code of 0 or
		// more counts as newer.
		int versionCode = -1;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// deviceCode is always "1", and this response is parsed without URL decoding.
		String result = HttpUtil.postWithParams("http://api.app.example/magic/s/v1/setting/newVersion",
				new String[] { "deviceCode" }, new String[] { "1" });
		try {
			JSONObject json = new JSONObject(result);
			// appVersion is a JSON string field that holds a nested document, which Gson maps onto
			// AppVersion.
			String appVersionString = json.getString("appVersion");
			AppVersion appVersion = GsonUtil.fromJson2(appVersionString, AppVersion.class);
			int newVersionCode = appVersion.getVersionCode();
			Logger2.logInfo("SettingMediator", "versionCode = " + newVersionCode);
			// Only a strictly higher code is cached in ApplicationData and reported as true. An
			// equal or lower code leaves the cache unchanged and returns false.
			if (newVersionCode > versionCode) {
				ApplicationData.getInstance().setAppVersion(appVersion);
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MCJSONException();
		}

		return false;
	}
	
	/**
	 * 检测厂商白名单 
	 */
	public static void checkConfirmedDevice() {
        try {
            // The request sends the Build device, model and product strings for matching on the
            // server.
            String result = HttpUtil.postWithParams("http://api.app.example/magic/s/v1/device/checkConfirmedDevice", new String[] { "device", "model","product" }, new Object[] { Build.DEVICE, Build.MODEL, Build.PRODUCT });
            
            JSONObject json = new JSONObject(result);
            JSONObject obj=json.getJSONObject("device");
            
            // All four values are read before any is stored, so a missing key throws before any
            // preference changes.
            int recordType = obj.getInt("recordType");
            int useStream = obj.getInt("useStream");
            int algoType = obj.getInt("algoType");
            int isReverse = obj.getInt("isReverse");
            
            MCSharePreference.put("recordType", recordType);
            MCSharePreference.put("useStream", useStream);
            MCSharePreference.put("algoType", algoType);
            MCSharePreference.put("isReverse", isReverse);
            
            // This flag is written last, only after all four configuration values have been
            // stored.
            MCSharePreference.put("isCheckedWhiteList", true);
            
        } 
        catch (Exception e) {
            // Every failure, whether network or parsing, is logged and swallowed. Callers can tell
            // the check succeeded only from isCheckedWhiteList.
            e.printStackTrace();
        }
            
    }

	/**
	 * 提交反馈建议
	 * 
	 * @param feedback
	 * @throws MCParamsException
	 */
	public static void saveFeedback(String feedback, String contact) throws MCParamsException {
		// The contact argument is sent under the "type" field together with the token. The
		// response is ignored.
		String token = MCSharePreference.getString("token", null);
		HttpUtil.postWithParams("http://api.app.example/magic/s/v1/setting/saveFeedBack", new String[] { "content", "token", "type" }, new String[] {
				feedback, token, contact });
	}

	/**
	 * 激活App计步
	 */
	public static void enableAppStep() {
		MCSharePreference.put("appStepStatus", true);
		ApplicationData.getInstance().setEnabled(true);
	}

	/**
	 * 关闭App计步
	 */
	public static void disableAppStep() {
		MCSharePreference.put("appStepStatus", false);
		ApplicationData.getInstance().setEnabled(false);
	}

	/**
	 * 上传数据时自动选择 
	 */
	public static void enableAutoMode() {
		MCSharePreference.put("autoModeStatus", true);
	}

	/**
	 * 上传数据时手动执行 
	 */
	public static void disableAutoMode() {
		MCSharePreference.put("autoModeStatus", false);
	}

}
