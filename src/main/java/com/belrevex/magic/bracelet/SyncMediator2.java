/*
 * Moves activity, sleep and alarm records between the local stores and the sync server as form
 * posts carrying the saved token and a JSON array. The upload methods take a lastSyncTime,
 * serialise the records the DAOs return since then and post them; getLastSyncTime fetches the
 * three per-category timestamps. The get methods fetch records between from and to, convert server
 * timestamps back into local day and slot indexes, and save them through the repositories. Each
 * upload method, and each get method with records to save, reads the current user's id from
 * ApplicationData, so a user must be set first.
 */
package com.belrevex.magic.bracelet;

import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.core.HttpUtil;
import com.belrevex.magic.core.Logger2;
import com.belrevex.magic.core.exception.MCJSONException;
import com.belrevex.magic.core.exception.MCParamsException;
import com.belrevex.magic.dao.BraceletAlarmDao;
import com.belrevex.magic.dao.BraceletDataDao;
import com.belrevex.magic.dao.SportRepository;
import com.belrevex.magic.entity.braceletAlarm.BraceletAlarm;
import com.belrevex.magic.entity.braceletdata.BRSleepData;
import com.belrevex.magic.entity.braceletdata.BRSportData;
import com.belrevex.magic.model.sports.DailyMovement;
import com.belrevex.magic.model.sports.Sport;
import com.belrevex.magic.util.MCSharePreference;
import com.belrevex.magic.util.SportDataTransferUtil;
import com.belrevex.magic.util.TimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncMediator2 {

	/**
	 * Sends each DailyMovement recorded since lastSyncTime as steps, distance, calorie and time;
	 * mileage is cast to int, so any fraction is dropped.
	 */
	public static void uploadAppSportData(long lastSyncTime) throws MCParamsException {
		final String TAG = "SyncMediator.uploadAppSportData";
		Logger2.logInfo(TAG, "lastSyncTime = " + lastSyncTime);
		// An absent token is sent as an empty string rather than stopping the call.
		String token = MCSharePreference.getString("token", "");
		SportRepository sportRepository = SportRepository.getInstance();
		int userId = ApplicationData.getInstance().getUser().getId();
		// An empty list still leads to a post whose data is an empty JSON array.
		List<DailyMovement> dailyMovements = sportRepository.getMovementsSince(userId, lastSyncTime);
		try {
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < dailyMovements.size(); i++) {
				DailyMovement dailyMovement = dailyMovements.get(i);
				int steps = dailyMovement.getSport().getSteps();
				int distance = (int) dailyMovement.getSport().getMileage();
				int calorie = dailyMovement.getSport().getCalories();
				long time = dailyMovement.getRecordTimeLong();
				JSONObject data = new JSONObject();
				data.put("steps", steps);
				data.put("distance", distance);
				data.put("calorie", calorie);
				data.put("time", time);
				jsonArray.put(data);
			}
			String dataStr = jsonArray.toString();
			Logger2.logInfo(TAG, dataStr);
			// The server's reply is not read; if building the JSON throws, nothing is posted and
			// the method returns normally.
			HttpUtil.postWithParams("http://sync.example/magic/s/v1/sports/appSportDataUpload", new String[] { "token",
					"data" }, new String[] { token, dataStr });
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void uploadBraceletSportData(long lastSyncTime) throws MCParamsException {
		final String TAG = "SyncMediator.uploadBraceletSportData";
		Logger2.logInfo(TAG, "lastSyncTime = " + lastSyncTime);
		String token = MCSharePreference.getString("token", "");
		BraceletDataDao braceletDataDao = BraceletDataDao.getInstance();
		int userId = ApplicationData.getInstance().getUser().getId();
		List<BRSportData> sportDatas = braceletDataDao.getSportDataSince(userId, lastSyncTime);
		try {
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < sportDatas.size(); i++) {
				BRSportData sportData = sportDatas.get(i);
				int steps = sportData.getStepCount();
				int distance = sportData.getDistance();
				// Calories are derived from the step count here rather than read from the record.
				int calorie = SportDataTransferUtil.getCaByStep(steps);
				int activeTime = sportData.getActiveTime();
				// The record's day index and hour index are merged into one millisecond timestamp;
				// getBraceletSportData splits it back with getDayCountFrom1970 and
				// getHourIndexOfTime.
				long time = TimeUtil.parseMSFromDayAndTime(sportData.getDayIndex(), sportData.getHourIndex());
				JSONObject data = new JSONObject();
				data.put("steps", steps);
				data.put("distance", distance);
				data.put("calorie", calorie);
				data.put("activeTime", activeTime);
				data.put("time", time);
				jsonArray.put(data);
			}
			String dataStr = jsonArray.toString();
			Logger2.logInfo(TAG, dataStr);
			HttpUtil.postWithParams("http://sync.example/magic/s/v1/sports/braceletSportDataUpload", new String[] { "token",
					"data" }, new String[] { token, dataStr });
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void uploadSleepData(long lastSyncTime) throws MCParamsException {
		final String TAG = "SyncMediator.uploadSleepDataNew";
		Logger2.logInfo(TAG, "lastSyncTime = " + lastSyncTime);
		String token = MCSharePreference.getString("token", "");
		BraceletDataDao braceletDataDao = BraceletDataDao.getInstance();
		int userId = ApplicationData.getInstance().getUser().getId();
		// Records are selected by the DAO from lastSyncTime; belongDay is sent unchanged as a
		// long.
		List<BRSleepData> sleepDatas = braceletDataDao.getSleepDataSince(userId, lastSyncTime);
		try {
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < sleepDatas.size(); i++) {
				BRSleepData sleepData = sleepDatas.get(i);
				// Start and end are each held as a day index plus a count of 30-second slots; both
				// pairs become millisecond timestamps here, and getSleepData reverses this.
				long startTime = TimeUtil.parseDateFromStartdayAndSecondCount(sleepData.getStartDay(),
						sleepData.getStartTime());
				long endTime = TimeUtil.parseDateFromStartdayAndSecondCount(sleepData.getEndDay(),
						sleepData.getEndTime());
				int state = sleepData.getState();
				long belongDay = sleepData.getBelongDay();
				JSONObject data = new JSONObject();
				data.put("startTime", startTime);
				data.put("endTime", endTime);
				data.put("state", state);
				data.put("belongDay", belongDay);
				jsonArray.put(data);
			}
			String dataStr = jsonArray.toString();
			Logger2.logInfo(TAG, dataStr);
			HttpUtil.postWithParams("http://sync.example/magic/s/v1/sports/sleepDataUploadNew", new String[] { "token",
					"data" }, new String[] { token, dataStr });
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the server's last sync times under the keys app, bracelet and sleep, one per upload
	 * method. A missing key or a reply that is not JSON raises MCJSONException.
	 */
	public static Map<String, Long> getLastSyncTime() throws MCJSONException, MCParamsException {
		final String TAG = "SyncMediator";
		String token = MCSharePreference.getString("token", "");
		String response = HttpUtil.postWithParams("http://sync.example/magic/s/v1/sports/getLastSyncTime", new String[] { "token" },
				new String[] { token });
		// The reply is URL-decoded before parsing, as are the replies of the three get methods.
		response = HttpUtil.decodeUrl(response);
		try {
			JSONObject data = new JSONObject(response);
			long app = data.getLong("app");
			long bracelet = data.getLong("bracelet");
			long sleep = data.getLong("sleep");
			// Each timestamp is also logged as a Date so it can be read.
			Logger2.logInfo(TAG, "app = " + app + ", " + new Date(app));
			Logger2.logInfo(TAG, "bracelet = " + bracelet + ", " + new Date(bracelet));
			Logger2.logInfo(TAG, "sleep = " + sleep + ", " + new Date(sleep));
			Map<String, Long> map = new HashMap<String, Long>();
			map.put("app", app);
			map.put("bracelet", bracelet);
			map.put("sleep", sleep);
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MCJSONException();
		}
	}

	/**
	 * Saves the fetched entries as DailyMovements, reading only steps, distance and time from
	 * each, and returns true only if the server sent at least one.
	 */
	public static boolean getAppSportData(long from, long to) throws MCJSONException, MCParamsException {
		final String TAG = "SyncMediator.getAppSportData";
		Logger2.logInfo(TAG, "from = " + from + ", to = " + to);
		String token = MCSharePreference.getString("token", "");
		String response = HttpUtil.decodeUrl(HttpUtil.postWithParams("http://sync.example/magic/s/v1/sports/getAppSportData", new String[] { "token",
				"from", "to" }, new String[] { token, from + "", to + "" }));
		Logger2.logInfo(TAG, "data = " + response);
		try {
			JSONObject data = new JSONObject(response);
			// A reply without a sportDatas array, or an entry missing steps, distance or time,
			// throws JSONException, which is rethrown as MCJSONException before anything is saved.
			JSONArray sportDatas = data.getJSONArray("sportDatas");
			List<DailyMovement> dailyMovements = new ArrayList<DailyMovement>();
			for (int i = 0; i < sportDatas.length(); i++) {
				JSONObject obj = sportDatas.getJSONObject(i);
				int steps = obj.getInt("steps");
				int distance = obj.getInt("distance");
				long time = obj.getLong("time");
				Sport sport = new Sport();
				sport.setSteps(steps);
				sport.setMileage(distance);
				DailyMovement dailyMovement = new DailyMovement();
				dailyMovement.setSport(sport);
				// Both the Date and the raw millisecond value are set from the same time.
				dailyMovement.setRecordTime(new Date(time));
				dailyMovement.setRecordTimeLong(time);
				dailyMovements.add(dailyMovement);
			}
			if (dailyMovements.size() != 0) {
				int userId = ApplicationData.getInstance().getUser().getId();
				SportRepository.getInstance().saveDailyMovements(dailyMovements, userId);
				return true;
			} else {
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MCJSONException();
		}
	}

	/**
	 * Like getAppSportData, but each millisecond time is split into a day index and hour index,
	 * and the records are upserted into the bracelet store.
	 */
	public static boolean getBraceletSportData(long from, long to) throws MCJSONException, MCParamsException {
		final String TAG = "SyncMediator.getBraceletSportData";
		Logger2.logInfo(TAG, "from = " + from + ", to = " + to);
		String token = MCSharePreference.getString("token", "");
		String response = HttpUtil.decodeUrl(HttpUtil.postWithParams("http://sync.example/magic/s/v1/sports/getBraceletSportData", new String[] {
				"token", "from", "to" }, new String[] { token, from + "", to + "" }));
		Logger2.logInfo(TAG, "data = " + response);
		try {
			JSONObject data = new JSONObject(response);
			// As in getAppSportData, one malformed entry aborts the whole batch before any upsert.
			JSONArray sportDatas = data.getJSONArray("sportDatas");
			List<BRSportData> sportDataList = new ArrayList<BRSportData>();
			for (int i = 0; i < sportDatas.length(); i++) {
				JSONObject obj = sportDatas.getJSONObject(i);
				int steps = obj.getInt("steps");
				int distance = obj.getInt("distance");
				int activeTime = obj.getInt("activeTime");
				long time = obj.getLong("time");
				int day = TimeUtil.getDayCountFrom1970(time);
				int hour = TimeUtil.getHourIndexOfTime(time);
				BRSportData brSportData = new BRSportData();
				brSportData.setStepCount(steps);
				brSportData.setDistance(distance);
				brSportData.setActiveTime(activeTime);
				brSportData.setDayIndex(day);
				brSportData.setHourIndex(hour);
				sportDataList.add(brSportData);
			}
			if (sportDataList.size() != 0) {
				int userId = ApplicationData.getInstance().getUser().getId();
				BraceletDataDao.getInstance().upsertSportData(sportDataList, userId);
				return true;
			} else {
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MCJSONException();
		}
	}

	public static boolean getSleepData(long from, long to) throws MCJSONException, MCParamsException {
		final String TAG = "SyncMediator.getSleepData";
		Logger2.logInfo(TAG, "from = " + from + ", to = " + to);
		String token = MCSharePreference.getString("token", "");
		String response = HttpUtil.decodeUrl(HttpUtil.postWithParams("http://sync.example/magic/s/v1/sports/getSleepData", new String[] { "token",
				"from", "to" }, new String[] { token, from + "", to + "" }));
		Logger2.logInfo(TAG, "data = " + response);
		try {
			JSONObject data = new JSONObject(response);
			// The whole list is parsed before upsertSleepData, so one bad entry is rethrown as
			// MCJSONException and nothing is saved.
			JSONArray sleepDatas = data.getJSONArray("sleepDatas");
			List<BRSleepData> sleepDataList = new ArrayList<BRSleepData>();
			for (int i = 0; i < sleepDatas.length(); i++) {
				JSONObject obj = sleepDatas.getJSONObject(i);
				long belongDay = obj.getLong("belongDay");
				// Entries whose belongDay is 0 are dropped, so a reply made only of such entries
				// returns false.
				if (belongDay != 0) {
					long startTime = obj.getLong("startTime");
					int startDay = TimeUtil.getDayCountFrom1970(startTime);
					// Times become a day count since 1970 plus a count of 30-second slots within
					// the day, the form uploadSleepData reads.
					int startSecondTime = TimeUtil.getTimeCountOf30Seconds(startTime);
					long endTime = obj.getLong("endTime");
					int endDay = TimeUtil.getDayCountFrom1970(endTime);
					int endSecondTime = TimeUtil.getTimeCountOf30Seconds(endTime);
					int state = obj.getInt("state");
					BRSleepData sleepData = new BRSleepData();
					sleepData.setStartDay(startDay);
					sleepData.setStartTime(startSecondTime);
					sleepData.setEndDay(endDay);
					sleepData.setEndTime(endSecondTime);
					sleepData.setState(state);
					sleepData.setBelongDay(belongDay);
					sleepDataList.add(sleepData);
				}
			}
			if (sleepDataList.size() != 0) {
				int userId = ApplicationData.getInstance().getUser().getId();
				BraceletDataDao.getInstance().upsertSleepData(sleepDataList, userId);
				return true;
			} else {
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new MCJSONException();
		}
	}

	/**
	 * Posts every alarm the DAO holds for the user, with no lastSyncTime filter, as alertTime,
	 * cycle and status.
	 */
	public static void uploadBraceletAlarms() throws MCParamsException {
		final String TAG = "SyncMediator";
		Logger2.logInfo(TAG, "uploadBraceletAlarm");
		String token = MCSharePreference.getString("token", "");
		BraceletAlarmDao braceletAlarmDao = BraceletAlarmDao.getInstance();
		int userId = ApplicationData.getInstance().getUser().getId();
		List<BraceletAlarm> braceletAlarms = braceletAlarmDao.getAlarms(userId);
		try {
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < braceletAlarms.size(); i++) {
				BraceletAlarm braceletAlarm = braceletAlarms.get(i);
				long alertTime = braceletAlarm.getAlertTime();
				int cycle = braceletAlarm.getCycle();
				int status = braceletAlarm.getStatus();
				JSONObject data = new JSONObject();
				data.put("alertTime", alertTime);
				data.put("cycle", cycle);
				data.put("status", status);
				jsonArray.put(data);
			}
			String dataStr = jsonArray.toString();
			Logger2.logInfo("SyncMediator.uploadBraceletAlarm", dataStr);
			// The post is skipped if any alarm fails to serialise, and the server's reply is
			// ignored.
			HttpUtil.postWithParams("http://sync.example/magic/s/v1/user/alarmUpload", new String[] { "token", "data" },
					new String[] { token, dataStr });
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
