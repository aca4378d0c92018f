/*
 * Runs a bracelet data sync on a background worker and reads the stored results back for the app.
 * The worker reads the bracelet's status, reconciles the user profile and step target, and pulls
 * sample records in pages of 32. It then cleans the records, corrects their days, and turns them
 * into hourly sport buckets and sleep records stored for the current user, before posting raw
 * data, device details and a result report to the server. A SyncListener gets progress and state
 * callbacks. When the bracelet holds another user's data or a protocol call fails, the worker
 * waits on the class monitor until goOnSync or cancelSync answers, sharing the static fields
 * syncing, syncEnabled, syncAnswered and stage with those callers.
 */
package com.belrevex.magic.bracelet;

import android.os.Build;
import android.util.Log;

import com.belrevex.lepao.community.AudioWrapper;
import com.belrevex.lepao.community.LepaoProtocol;
import com.belrevex.lepao.community.LepaoProtocolImpl;
import com.belrevex.lepao.community.model.SportData;
import com.belrevex.lepao.community.model.TimeData;
import com.belrevex.lepao.community.model.UserInfo;
import com.belrevex.lepao.community.exception.LPCommunicationException;
import com.belrevex.lepao.community.exception.LPException;
import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.core.HttpUtil;
import com.belrevex.magic.core.Logger2;
import com.belrevex.magic.dao.BraceletDataDao;
import com.belrevex.magic.dao.SportRepository;
import com.belrevex.magic.entity.User;
import com.belrevex.magic.entity.braceletdata.BRDailyData;
import com.belrevex.magic.entity.braceletdata.BRSleepData;
import com.belrevex.magic.entity.braceletdata.BRSportData;
import com.belrevex.magic.model.sports.DailyMovement;
import com.belrevex.magic.model.sports.Sport;
import com.belrevex.magic.util.MCSharePreference;
import com.belrevex.magic.util.TimeUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class SyncMediator {
	/**
	 * Set by startSync before the worker starts and cleared when runSync returns, so a second
	 * startSync during a run does nothing; volatile so isSyncing on another thread sees the
	 * change.
	 */
	private static volatile boolean syncing;
	/**
	 * The answer from goOnSync (true) or cancelSync (false); the worker reads it only after waking
	 * from wait, which follows the writer's release of the class monitor, so the write is visible.
	 */
	private static boolean syncEnabled;
	/**
	 * Guarded by the class monitor; the worker sets it false before asking the listener and loops
	 * in wait until an answer sets it true, which also absorbs spurious wakeups.
	 */
	private static boolean syncAnswered;

	/**
	 * The previous day's sleep records that chain across midnight are joined with this day's
	 * records minus this day's own trailing cross-midnight chain, so a night is counted on the day
	 * it runs into; sport rows are read as stored for dayIndex, and BRDailyData computes both
	 * aggregates.
	 */
	public static BRDailyData getDailyData(int dayIndex) {
		int userId = ApplicationData.getInstance().getUser().getId();
		List<BRSleepData> todaySleepData = BraceletDataDao.getInstance().getSleepDataByDay(dayIndex, userId);
		List<BRSleepData> lastdaySleepData = BraceletDataDao.getInstance().getSleepDataByDay(dayIndex - 1, userId);
		List<BRSleepData> mergedList = mergeSleepLists(lastdaySleepData, todaySleepData);
		List<BRSportData> sportData = BraceletDataDao.getInstance().getSportDataByDay(dayIndex, userId);
		BRDailyData dailyData = new BRDailyData();
		dailyData.day = dayIndex;
		dailyData.setSleepDatas(mergedList);
		dailyData.setSportDatas(sportData);
		dailyData.calSleepData();
		dailyData.calSportData();
		return dailyData;
	}

	public static boolean isSyncing() {
		return syncing;
	}

	/**
	 * syncEnabled is written before the monitor is taken, so the waiting worker, which reads it
	 * after reacquiring the monitor, sees the new value; notifyAll wakes the wait in either the
	 * other-user branch or the paused branch of runSync.
	 */
	public static void goOnSync() {
		Logger2.logInfo("BRDataMediator", "goOnSync");
		syncEnabled = true;
		synchronized (SyncMediator.class) {
			syncAnswered = true;
			SyncMediator.class.notifyAll();
		}
	}

	/**
	 * Same handshake as goOnSync but with false, which makes the waiting worker return without
	 * further bracelet calls.
	 */
	public static void cancelSync() {
		Logger2.logInfo("BRDataMediator", "cancelSync");
		syncEnabled = false;
		synchronized (SyncMediator.class) {
			syncAnswered = true;
			SyncMediator.class.notifyAll();
		}
	}

	/**
	 * Last step runSync reached, sent to uploadSyncFailure as the type on a protocol failure; -1
	 * while the status byte is read, 10 after a full success.
	 */
	static int stage = -1;

	/**
	 * The worker clears syncing only after runSync returns, including after any retries runSync
	 * makes by calling itself, so callers see one continuous sync.
	 */
	public static void startSync(final SyncListener listener) {
		if (!syncing) {
			syncing = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					runSync(listener);
					syncing = false;
				}

			}).start();
		}

	}

	/**
	 * Every listener callback comes from the worker thread. On LPException the data pulled so far
	 * is saved, the resume page goes to last_sync_index, and if the listener then continues,
	 * runSync calls itself, reads that page and carries on from it.
	 */
	private static void runSync(SyncListener listener) {

		int progress = 10;

		int endDayIndex = -1;
		int todayDayIndex = -1;

		User user = ApplicationData.getInstance().getUser();
		int userId = user.getId();
		List<SportData> lpSportDatas = new ArrayList<SportData>();

		// Block page to resume from; 0 after a completed sync, set by the exception handler after
		// a failure.
		int firstContextPage = MCSharePreference.getInt("last_sync_index", 0);

		try {
			// 获取手环状态
			stage = -1;
			UserInfo userStatus;
			int statusByte = LepaoProtocol.getInstance().getStatusByte();
			stage = 1;
			// Example: a status byte of 230 gives 10 + 10 * 90 / 23 = 49, and 243 gives 100; at or
			// below 220 the maximum stays 10.
			if (statusByte > 220) {
				statusByte -= 220;
				progress = 10 + statusByte * 90 / 23;
			}
			listener.onMaxProgress(progress > 100 ? 100 : progress);
			userStatus = LepaoProtocol.getInstance().getStatus();
			// 检测当前用户是否为新用户
			stage = 2;
			if (user != null) {
				// A stored user id of 0 ends the sync through onLoggedOut; a positive id is
				// compared with the id the bracelet reports.
				if (user.getId() == 0) {
					listener.onLoggedOut();
					return;
				} else if (user.getId() > 0) {
					// A bracelet with no user gets this user's profile written before reset is
					// called.
					if (userStatus.userId == 0) {
						listener.onReset();
						pushUserProfile(user);
						LepaoProtocol.getInstance().reset();
					} else if (userStatus.userId != userId) {
						// 手环上是其他用户的数据，等待继续或取消
						synchronized (SyncMediator.class) {
							// Reset before onWaiting so that an answer given from inside that
							// callback or later is not overwritten.
							syncAnswered = false;
						}
						listener.onWaiting();
						try {
							synchronized (SyncMediator.class) {
								// Waits until goOnSync or cancelSync answers. syncEnabled, set by
								// them, decides what follows, and an interrupt falls through
								// to the same check.
								while (!syncAnswered) {
									SyncMediator.class.wait();
								}
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Cancelling leaves the bracelet's data untouched; continuing clears it
						// and writes this user's profile.
						if (!syncEnabled) {
							return;
						}
						LepaoProtocol.getInstance().reset();
						Logger2.logInfo("BRDataMediator", "\u624b\u73af\u6570\u636e\u5df2\u6e05\u9664");
						pushUserProfile(user);
					} else {
						// The profile is written only when at least one of the four values differs
						// from what the bracelet reports.
						boolean ageMatch = userStatus.getAge() == TimeUtil.parseAgeFromBirthday(user.getBirthday());
						boolean genderMatch = userStatus.getSex() == user.getGenderCode();
						boolean heightMatch = userStatus.getHeight() == user.getHeight();
						boolean weightMatch = userStatus.getWeight() == user.getWeight();
						if (!ageMatch || !genderMatch || !heightMatch || !weightMatch) {
							pushUserProfile(user);
						}
					}
				}
			}
			// 设置目标
			stage = 3;
			// Runs until the flag is set. The app target is divided by 0.038 and truncated; a
			// target of 0 gives 0, which skips setLevel, yet the flag is still set.
			if (!MCSharePreference.getBoolean("isTargetSynced", false)) {
				int appTarget = MCSharePreference.getInt("appTarget", 0);
				int braceletTarget = (int) ((float) appTarget / 0.038);
				int currentTarget = LepaoProtocol.getInstance().getCalibration().getTargetStep();
				if (braceletTarget != 0 && currentTarget != braceletTarget) {
					LepaoProtocol.getInstance().setLevel(braceletTarget);
				}
				MCSharePreference.put("braceletTarget", appTarget);
				MCSharePreference.put("appTarget", appTarget);
				MCSharePreference.put("isTargetSynced", Boolean.valueOf(true));
			}
			// 获取手环时间
			stage = 4;
			TimeData timeData = LepaoProtocol.getInstance().getInfo();
			// Calendar.getInstance starts at the current moment and set(year, month, day) changes
			// only the date, so the phone's time of day stays; the two-digit year is offset by
			// 2000 and the month made zero-based. Adding the raw zone offset before dividing by
			// 86400000 gives a local day count since 1970, used as the day offset for converted
			// records.
			Calendar calTime = Calendar.getInstance();
			calTime.set(timeData.year + 2000, timeData.month - 1, timeData.day);
			long tickCount = calTime.getTimeInMillis();
			endDayIndex = (int) ((tickCount + TimeZone.getDefault().getRawOffset()) / 86400000L);
			Logger2.logInfo("BRDataMediator", "calTime = " + tickCount + ", dayOffset = " + endDayIndex);
			long tick = timeData.toMillis();
			todayDayIndex = TimeUtil.getDayCountFrom1970(tick);
			Logger2.logInfo("BRDataMediator", "baseTime = " + tick + ", baseDate = " + new Date(tick) + ", dayCount = "
					+ todayDayIndex);

			stage = 5;
			// 开始同步
			int blockCount = LepaoProtocol.getInstance().getSampleCount();
			// 若有新数据则同步
			stage = 6;
			// Records are fetched 32 at a time with a 500 ms pause before each query; the last
			// page asks only for what remains. Example: blockCount 70 from page 0 queries (0,32),
			// (32,32), (64,6) and reports 0, 45 and 91 before the final 100.
			if (blockCount > firstContextPage) {
				// 获取历史数据
				for (; firstContextPage < blockCount; firstContextPage += 32) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					lpSportDatas.addAll(LepaoProtocol.getInstance().queryRecords(firstContextPage,
							Math.min(32, blockCount - firstContextPage)));
					listener.onProgress(firstContextPage * 100 / blockCount);
				}
				stage = 7;
				// After a full read the bracelet is reset and the resume page returns to 0, so the
				// next sync starts from the first block.
				LepaoProtocol.getInstance().reset();
				// 检测数据有效性并进行导入
				stage = 8;
				MCSharePreference.put("last_sync_index", 0);
				// 修正相邻记录的dayIndex
				mergeNearbyRecords(lpSportDatas);
				// Only the first ten positions are checked; i steps back after a removal so the
				// record moved into that position is tested too, and the bound is re-read each
				// pass. Integer division: 5000 steps over 4 units (1250) is dropped, 4000 over 4
				// (1000) stays.
				for (int i = 0; i < Math.min(lpSportDatas.size(), 10); i++) {
					SportData sportData = lpSportDatas.get(i);
					// 步数与时长之比异常的记录丢弃
					if (sportData.duration > 0 && sportData.steps / sportData.duration > 1000) {
						lpSportDatas.remove(i);
						i--;
					}
				}
				// Days are corrected against the start of the bracelet's current day, after
				// neighbours were merged and outliers removed.
				correctDayIndexes(lpSportDatas, TimeUtil.getBeginOfDay(timeData.toMillis()));
				for (SportData sportData : lpSportDatas) {
					Log.i("lpSportData", "" + sportData);
				}
				
				// Sport rows are merged into stored data, sleep rows get belong days before
				// insertion, then the movement table, today's totals and the timestamp uploads
				// follow.
				List<BRSportData> sportDatas = buildSportData(endDayIndex, lpSportDatas);
				for (BRSportData brSportData : sportDatas) {
					Log.i("BRSportData", "" + brSportData);
				}
				BraceletDataDao.getInstance().mergeSportData(sportDatas, userId);
				List<BRSleepData> sleepDatas = buildSleepData(endDayIndex, lpSportDatas);
				for (BRSleepData brSleepData : sleepDatas) {
					Log.i("BRSleepData", "" + brSleepData);
				}
				List<BRSleepData> allDaySleepDatas =  assignBelongDays(sleepDatas);
				// 保存到数据库
				BraceletDataDao.getInstance().insertSleepData(allDaySleepDatas, userId);
				saveDailyMovements(sportDatas, userId);
				saveSyncTimestamps(sportDatas);
			}
			// Completion is reported before the uploads, which catch their own exceptions, so a
			// failed upload does not change what the listener saw.
			listener.onProgress(100);
			listener.onComplete();
			// 上传数据流
			uploadRawSportData(endDayIndex, lpSportDatas);
			uploadDeviceInfo();
			stage = 10;
			uploadSyncFailure(stage, "SUCCESS");
		} catch (LPException e) {
			e.printStackTrace();
			// The report carries the stage reached and the full trace text.
			uploadSyncFailure(stage, stackTraceToString(e));
			//保存已有数据
			if (lpSportDatas.size() > 0 && endDayIndex > 0) {
				List<BRSportData> sportDatas = buildSportData(endDayIndex, lpSportDatas);
				BraceletDataDao.getInstance().mergeSportData(sportDatas, userId);
				List<BRSleepData> sleepDatas = buildSleepData(endDayIndex, lpSportDatas);
				BraceletDataDao.getInstance().insertSleepData(sleepDatas, userId);
				MCSharePreference.put("last_sync_index", firstContextPage);
				saveDailyMovements(sportDatas, userId);
				saveSyncTimestamps(sportDatas);
			}
			//通知同步出现异常，等待继续或取消
			synchronized (SyncMediator.class) {
				syncAnswered = false;
			}
			listener.onPaused();
			try {
				synchronized (SyncMediator.class) {
					while (!syncAnswered) {
						SyncMediator.class.wait();
					}
				}
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// An interrupt leaves syncEnabled as last set, and that value decides whether a retry
			// runs.
			if (syncEnabled) {
				runSync(listener);
			}
		}
	}

	/**
	 * Takes the three stored sync times from SyncMediator2 and starts its uploads; the app time
	 * moves back to the first new bucket's time when that is earlier. Any exception here is
	 * printed and not passed to runSync.
	 */
	private static void saveSyncTimestamps(List<BRSportData> datas) {
		try {
			Map<String, Long> timeRec = SyncMediator2.getLastSyncTime();
			long maxAppTime = timeRec.get("app");
			long maxBraceTime = timeRec.get("bracelet");
			long maxSleepTime = timeRec.get("sleep");
			long syncAppTime;
			if (datas.size() != 0) {
				syncAppTime = TimeUtil.parseMSFromDayAndTime(datas.get(0).getDayIndex(), datas.get(0).getHourIndex());
			} else {
				syncAppTime = maxAppTime;
			}
			if (syncAppTime < maxAppTime) {
				maxAppTime = syncAppTime;
			}
			SyncMediator2.uploadAppSportData(maxAppTime);
			SyncMediator2.uploadBraceletSportData(maxBraceTime);
			SyncMediator2.uploadSleepData(maxSleepTime);
			SyncMediator2.uploadBraceletAlarms();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes e's trace and then each cause's trace in turn into one string for the failure report.
	 */
	private static String stackTraceToString(Exception e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		// 若有cause，遍历打印
		Throwable t = e.getCause();
		while (t != null) {
			t.printStackTrace(pw);
			t = t.getCause();
		}
		pw.close();
		return sw.toString();
	}

	/**
	 * A record whose predecessor ends within its own day (begin plus duration below 2880, 48*60)
	 * but has a different dayIndex takes the predecessor's day; changes carry forward, since the
	 * updated record is the next predecessor. The walk stops at the first record on day 15 or
	 * later. Example: a predecessor on day 2 with begin 2000 and duration 100 ends at 2100, so a
	 * following day-3 record moves to day 2.
	 */
	private static void mergeNearbyRecords(List<SportData> lpSportDatas) {
		for (int i = 1; i < lpSportDatas.size(); i++) {
			SportData prevData = lpSportDatas.get(i - 1);
			SportData curData = lpSportDatas.get(i);
			if (curData.dayIndex >= 15) {
				break;
			}
			if (prevData.begin + prevData.duration < 48 * 60 && prevData.dayIndex != curData.dayIndex) {
				curData.dayIndex = prevData.dayIndex;
			}
		}
	}

	/**
	 * Walking from the end, a group is cut wherever a record's endDay is lower than the next
	 * one's, so groups are stored latest first. The earliest group takes belong days from its own
	 * end days; each later group gets one more day, counting from the earliest endDay left in
	 * lastEndDay, applied to mergeSleepLists of the earlier group and it. Groups are subList
	 * views, so stamps land on sleepDatas, which is returned.
	 */
	private static List<BRSleepData> assignBelongDays(List<BRSleepData> sleepDatas) {

		Logger2.logInfo("BRDataMediator", "parseBelongDay()");
		
		List<List<BRSleepData>> groups = new ArrayList<List<BRSleepData>>();
		//将数据根据跨天情况分组
		int lastEndDay = -1;
		int endIndex = sleepDatas.size();
		for (int i = sleepDatas.size() - 1; i >= 0; i--) {
			BRSleepData data = sleepDatas.get(i);
			int diffDay = data.endDay - lastEndDay; 
			if (diffDay < 0) {
				groups.add(sleepDatas.subList(i + 1, endIndex));
				endIndex = i + 1;
			}
			lastEndDay = data.endDay;
		}
		groups.add(sleepDatas.subList(0, endIndex));
		//遍历从后向前，确定归属日
		//最后一组按结束日确定归属日
		List<BRSleepData> lastGroup = groups.get(groups.size() - 1);
		for (BRSleepData data : lastGroup) {
			data.belongDay = TimeUtil.getBelongDayFromDayIndex(data.endDay);
		}
		for (int i = groups.size() - 2; i >= 0; i--) {
			List<BRSleepData> nextList = groups.get(i + 1);
			List<BRSleepData> currentList = groups.get(i);
			lastEndDay++;
			List<BRSleepData> combinedList = mergeSleepLists(nextList, currentList);
			//给归属日包的数据设置归属日
			for (BRSleepData bBRSleepData : combinedList) {
				bBRSleepData.belongDay = TimeUtil.getBelongDayFromDayIndex(lastEndDay);
			}
		}
		return sleepDatas;
	}

	private static void uploadDeviceInfo() {
		try {
			boolean isUseStream;
			boolean isReverse;
			int isUseVoiceRecognition;
			int algoType;
			long deliCount;
			long sendCount;
			// In auto mode the row with the highest ratio of column 0 to column 1 is chosen by
			// cross-multiplying instead of dividing; a clear bit 1 in the row index means stream
			// and a clear bit 0 means reverse, so row 2 reports no stream and reverse. Otherwise
			// the stored flags and counters are sent as they are.
			if (LepaoProtocolImpl.isAuto) {
				long ratios[][] = LepaoProtocolImpl.costTable;
				int bestModel = 0;
				for (int k = 1; k < 4; k++) {
					if (ratios[bestModel][0] * ratios[k][1] < ratios[bestModel][1] * ratios[k][0]) {
						bestModel = k;
					}
				}
				isUseStream = (bestModel & 2) == 0;
				isReverse = (bestModel & 1) == 0;
				deliCount = ratios[bestModel][0];
				sendCount = ratios[bestModel][1];
				isUseVoiceRecognition = 0;
				algoType = 0;
			} else {
				isUseStream = LepaoProtocolImpl.useStream;
				isReverse = LepaoProtocolImpl.isReverse;
				isUseVoiceRecognition = LepaoProtocolImpl.isUseVoiceRecognition ? 1 : 0;
				algoType = AudioWrapper.lastError;
				deliCount = LepaoProtocolImpl.plainReplyCount;
				sendCount = LepaoProtocolImpl.plainSendCount;
			}
			// recordType carries the voice-recognition flag, and inWhiteList is 1 when auto mode
			// is off.
			HttpUtil.postWithParams("https://app.example/magic/s/v1/device/addDeviceInfo",
					new String[] { "device", "model", "product", "useStream", "isReverse", "algoType", "recordType",
							"successCount", "totalCount", "remark", "inWhiteList" }, new Object[] { Build.DEVICE,
							Build.MODEL, Build.PRODUCT, isUseStream ? 1 : 0, isReverse ? 1 : 0, algoType,
							isUseVoiceRecognition, deliCount, sendCount, "os:" + System.getProperty("os.version") + ";api:"
									+ android.os.Build.VERSION.SDK, !LepaoProtocolImpl.isAuto ? 1 : 0 });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据最后一条数据的dayIndex以及当前时间，修正之后数据的便宜
	 * 
	 * @param sportDatas
	 * @param tickCount
	 */
	public static void correctDayIndexes(List<SportData> sportDatas, long tickCount) {
		int errorIndex;
		int tickIndex;
		int lastErrorIndex;
		// findFirstGap returns 0 when the first record already sits on day 2 or later, and that
		// case, like no gap at all, skips the correction.
		if ((errorIndex = findFirstGap(sportDatas)) > 0) {
			// tickIndex counts 30-second units, 2880 to a day and 120 to an hour, from the begin
			// of the bracelet's day to now. Walking back from the newest record, each duration is
			// subtracted to give that record's new start, split into day and offset. The
			// continuity test sees cur and prev before either is rewritten, and the walk stops
			// after rewriting the first record, from the end, that does not begin where its
			// predecessor ended modulo 2880.
			tickIndex = (int) ((System.currentTimeMillis() - tickCount) / (1000 * 30));
			lastErrorIndex = -1;
			for (int i = sportDatas.size() - 1; i >= errorIndex ; i--) {
				SportData cur = sportDatas.get(i);
				SportData prev = sportDatas.get(i - 1);
				if ((prev.begin + prev.duration) % 2880 != cur.begin) {
					lastErrorIndex = i;
				}
				tickIndex -= cur.duration;
				cur.dayIndex = tickIndex / 2880;
				cur.begin = tickIndex % 2880;
				Log.i("TAG", " dayIndex : " + cur.dayIndex + " beg :  " + cur.begin);
				if (lastErrorIndex != -1) {
					break;
				}
			}
			Log.i("TAG", "errorIndex : " + errorIndex + "     lastErrorIndex:" + lastErrorIndex );
			// Deleting at errorIndex repeatedly removes the records from errorIndex up to
			// lastErrorIndex. Example: errorIndex 3 and lastErrorIndex 5 remove the original
			// records 3 and 4; with lastErrorIndex still -1 the count is negative and nothing is
			// removed.
			for (int i = 0; i < lastErrorIndex - errorIndex; i++) {
				sportDatas.remove(errorIndex);
			}
		}
	}

	/*
	 * @return 第一个数不连续对应的index，若全部连续则返回-1
	 */
	private static final int findFirstGap(List<SportData> sportDatas) {
		// Starting from day 0, the first record counts as a gap when its dayIndex is 2 or more;
		// steps of 0 or 1 day, or backwards, pass.
		int dayIndex = 0;
		for (int i = 0; i < sportDatas.size(); i++) {
			SportData sportData = sportDatas.get(i);
			if (sportData.dayIndex - dayIndex > 1) {
				return i;
			}
			dayIndex = sportData.dayIndex;
		}
		return -1;
	}
	
	/**
	 * Builds the JSON array by hand with each record's dayIndex shifted by dayOffset; the trailing
	 * comma is trimmed, so an empty list sends "[]". Failures are only printed.
	 */
	private static void uploadRawSportData(int dayOffset, List<SportData> sportDataList) {
		try {
			String token = MCSharePreference.getString("token", null);
			String data = "[";
		for (SportData lpSportData : sportDataList) {
			data += "{";
			data += "\"begin\":" + lpSportData.begin;
			data += ",\"dayIndex\":" + (lpSportData.dayIndex + dayOffset);
			data += ",\"distance\":" + lpSportData.distance;
			data += ",\"duration\":" + lpSportData.duration;
			data += ",\"isSleep\":" + (lpSportData.sleep ? 1 : 0);
			data += ",\"state\":" + lpSportData.state;
			data += ",\"steps\":" + lpSportData.steps;
			data += "},";
		}
			if (data.endsWith(",")) {
				data = data.substring(0, data.length() -1);
			}
			data += "]";
			HttpUtil.postWithParams("https://app.example/magic/s/v1/sports/originalDataUpload",
					new String[]{"token","data"}, new Object[]{token, data});
			Log.i("DATA", "upload data success");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The age sent is derived from the stored birthday, the same way the comparison in runSync
	 * derives it.
	 */
	private static void pushUserProfile(User user) throws LPCommunicationException {
		int userId = user.getId();
		UserInfo u = new UserInfo(userId, user.getGenderCode(), TimeUtil.parseAgeFromBirthday(user.getBirthday()),
				user.getHeight(), user.getWeight());
		LepaoProtocol.getInstance().setSettings(u);
	}


	/**
	 * One DailyMovement per hourly bucket is saved with its steps and distance; today's totals are
	 * then recomputed from everything the repository holds for today, with calories set to 0.
	 */
	private static void saveDailyMovements(List<BRSportData> sportDatas, int userId) {
		for (int i = 0; i < sportDatas.size(); i++) {
			BRSportData sportData = sportDatas.get(i);
			DailyMovement dm = new DailyMovement();
			Sport sport = new Sport();
			sport.setSteps(sportData.getStepCount());
			sport.setMileage(sportData.getDistance());
			dm.setSport(sport);
			dm.setRecordTime(TimeUtil.parseDateFromDayAndTime(sportData.getDayIndex(), sportData.getHourIndex()));
			SportRepository.getInstance().saveDailyMovement(dm, userId);
		}
		List<DailyMovement> bracelteMovements = SportRepository.getInstance().getMovementsOfDay(new Date(), userId);
		int steps = 0;
		int mileage = 0;
		for (int i = 0; i < bracelteMovements.size(); i++) {
			steps += bracelteMovements.get(i).getSport().getSteps();
			mileage += bracelteMovements.get(i).getSport().getMileage();
		}
		ApplicationData.getInstance().setTodayDistance((double) mileage);
		ApplicationData.getInstance().setTodaySteps(steps);
		ApplicationData.getInstance().setTodayCalories(0);
	}

	/**
	 * Walking each list backward, a record joins the trailing chain while its end, days spanned
	 * times 2880 plus endTime, reaches the start of the record after it, starting from 2880, so
	 * the newest must reach past midnight. The result is sleepData1's chain, then sleepData2
	 * without its own. Example: a day 5 to 6 record ending at 200 gives 3080 and joins; if it
	 * started at 2700, an earlier one ending at 2600 stops the chain.
	 */
	private final static List<BRSleepData> mergeSleepLists(List<BRSleepData> sleepData1, List<BRSleepData> sleepData2) {
		int index1 = 0;
		int index2 = 0;
		int endTime1 = 2880;
		int endTime2 = 2880;
		List<BRSleepData> resultList = new ArrayList<BRSleepData>();
		if (sleepData1.size() > 0) {
			for (index1 = sleepData1.size() - 1; index1 >= 0; index1--) {
				BRSleepData sd1 = sleepData1.get(index1);
				int currentTime1 = (sd1.endDay - sd1.startDay) * 2880
						+ sd1.endTime;
				if (currentTime1 < endTime1) {
					break;
				} else {
					endTime1 = sd1.startTime;
				}
			}
			index1++;
		}
		if (sleepData2.size() > 0) {
			for (index2 = sleepData2.size() - 1; index2 >= 0; index2--) {
				BRSleepData sd2 = sleepData2.get(index2);
				int currentTime2 = (sd2.endDay - sd2.startDay) * 2880
						+ sd2.endTime;
				if (currentTime2 < endTime2) {
					break;
				} else {
					endTime2 = sd2.startTime;
				}
			}
			index2++;
		}
		for (int i = index1; i < sleepData1.size(); i++) {
			BRSleepData sd = sleepData1.get(i);
			resultList.add(sd);
		}
		for (int i = 0; i < index2; i++) {
			BRSleepData sd = sleepData2.get(i);
			resultList.add(sd);
		}
		return resultList;
	}

	/**
	 * The slot is 120 units from (curDay*24+curHour)*120; the record spans begin to begin+duration
	 * from the start of its dayIndex. Steps are shared by overlap over duration with integer
	 * division: 400 steps at begin 100, duration 40, day 0 give 200 to hour 0 and 200 to hour 1.
	 * Touching ranges get 0; zero duration returns all steps.
	 */
	private final static int stepsInSlot(SportData sd, int curDay, int curHour) {

		int steps = sd.steps;
		int duration = sd.duration;

		int beg1 = (curDay * 24 + curHour) * 120;
		int end1 = beg1 + 120;

		int beg2 = (sd.dayIndex * 24) * 120 + sd.begin;
		int end2 = beg2 + duration;
		if (beg1 > end2 || end1 < beg2) {
			return 0;
		} else {
			if (beg1 < beg2)
				beg1 = beg2;
			if (end1 > end2)
				end1 = end2;
			// 按与当前时段重叠的时长比例计算
			if (duration == 0) {
				return steps;
			} else {
				return steps * (end1 - beg1) / duration;
			}
		}
	}

	/**
	 * Same overlap share as stepsInSlot, applied to distance.
	 */
	private final static int distanceInSlot(SportData sd, int curDay, int curHour) {

		int distance = sd.distance;
		int duration = sd.duration;

		int beg1 = (curDay * 24 + curHour) * 120;
		int end1 = beg1 + 120;

		int beg2 = (sd.dayIndex * 24) * 120 + sd.begin;
		int end2 = beg2 + duration;
		if (beg1 > end2 || end1 < beg2) {
			return 0;
		} else {
			if (beg1 < beg2)
				beg1 = beg2;
			if (end1 > end2)
				end1 = end2;
			// 按与当前时段重叠的时长比例计算
			if (duration == 0) {
				return distance;
			} else {
				return distance * (end1 - beg1) / duration;
			}
		}
	}

	/**
	 * Returns the overlap length itself, in the same 30-second units, without scaling.
	 */
	static int minutesInSlot(SportData sd, int curDay, int curHour) {

		int sportDuration = 0;
		int beg1 = (curDay * 24 + curHour) * 120;
		int end1 = beg1 + 120;

		int beg2 = (sd.dayIndex * 24) * 120 + sd.begin;
		int end2 = beg2 + sd.duration;
		if (beg1 > end2 || end1 < beg2) {
			return 0;
		} else {
			if (beg1 < beg2)
				beg1 = beg2;
			if (end1 > end2)
				end1 = end2;
			sportDuration += (end1 - beg1);
		}
		return sportDuration;
	}

	/**
	 * 通过SportData列表来构建BRSportData的列表
	 * 
	 * @param dayOffset
	 *            SportData的起始日期相对于BRSportData的偏移量
	 * @param sportDataList
	 *            SportData列表
	 * @return
	 */
	private final static List<BRSportData> buildSportData(int dayOffset, List<SportData> sportDataList) {
		Logger2.logInfo("BRDataMediator", "dayOffset = " + dayOffset);
		// Only records with state 1 or 2 count. A record starting a new day or hour first emits
		// the bucket collected so far, then adds its share of its starting hour; for each further
		// hour it spans, the bucket is emitted and refilled with the record's next share. Buckets
		// with no steps are never emitted. Example: the 40-unit record at begin 100 emits hour 0
		// in the loop and leaves hour 1 open.
		List<BRSportData> brSportDataList = new ArrayList<BRSportData>();
		int currentHour = -1;
		int currentDay = -1;
		int steps = 0;
		int dis = 0;
		int duration = 0;
		for (SportData sd : sportDataList) {
			int sportDuration = sd.duration;
			if (sd.state != 1 && sd.state != 2) {
				continue;
			} 
			if (sd.dayIndex != currentDay || sd.begin / 120 != currentHour) {
				if (currentDay != -1 && currentHour != -1 && steps > 0) {
					brSportDataList.add(new BRSportData(dayOffset + currentDay, currentHour, duration, steps, dis));
				}
				currentDay = sd.dayIndex;
				currentHour = sd.begin / 120;
				steps = dis = duration = 0;
			}
			int endHour = (sd.begin + sportDuration) / 120;
			steps += stepsInSlot(sd, currentDay, currentHour);
			dis += distanceInSlot(sd, currentDay, currentHour);
			duration += minutesInSlot(sd, currentDay, currentHour);
			while (currentHour < endHour) {
				if (steps > 0) {
					brSportDataList.add(new BRSportData(dayOffset + currentDay, currentHour, duration, steps, dis));
				}
				currentHour++;
				// When a record crosses midnight, endHour drops by 24 along with the day change so
				// the loop still ends at the record's last hour.
				if (currentHour >= 24) {
					currentDay++;
					endHour -= 24;
					currentHour = 0;
				}
				steps = stepsInSlot(sd, currentDay, currentHour);
				dis = distanceInSlot(sd, currentDay, currentHour);
				duration = minutesInSlot(sd, currentDay, currentHour);
			}
		}
		if (steps > 0) {
			brSportDataList.add(new BRSportData(dayOffset + currentDay, currentHour, duration, steps, dis));
		}
		return brSportDataList;
	}

	private final static List<BRSleepData> buildSleepData(int dayOffset, List<SportData> sportDataList) {
		Logger2.logInfo("BRDataMediator", "dayOffset = " + dayOffset);
		// Mode 1 is passed to SleepStageBuilder when the autoModeStatus preference is true; the
		// returned days are then shifted by dayOffset like the sport buckets.
		boolean isLight = MCSharePreference.getBoolean("autoModeStatus", false);
		List<BRSleepData> brSleepDataList = SleepStageBuilder.buildSleepData(sportDataList, isLight ? 1 : 0);
		for (BRSleepData sleepData : brSleepDataList) {
			sleepData.startDay += dayOffset;
			sleepData.endDay += dayOffset;
		}
		return brSleepDataList;
	}

	public static List<Integer> getSyncedDays() {
		// 从数据库返回不重复的数据
		int currentUserId = ApplicationData.getInstance().getUser().getId();
		// Days are returned as the DAO gives them for the current user.
		return BraceletDataDao.getInstance().getDistinctDays(currentUserId);
	}

	/**
	 * 上传同步结果信息
	 * 
	 * @param type 同步所处阶段
	 * @param info 结果或异常堆栈
	 */
	public static void uploadSyncFailure(int type, String info) {
		// Also called with stage 10 and "SUCCESS" after a full sync; exceptions are printed, not
		// thrown.
		Logger2.logInfo("BRDataMediator", "uploadSyncInfo");
		try {
			String token = MCSharePreference.getString("token", null);
			String device = Build.DEVICE;
			String product = Build.PRODUCT;
			String model = Build.MODEL;
			String inWhiteList = ""
					+ (LepaoProtocolImpl.isAuto ? 0 : 1);
			String openId = ApplicationData.getInstance().getAccount();
			String email = ApplicationData.getInstance().getUser().getEmail();
			String tel = ApplicationData.getInstance().getUser().getTelephone();
			String os = System.getProperty("os.version");
			String apilevel = android.os.Build.VERSION.SDK;
			HttpUtil.postWithParams("https://app.example/magic/s/v1/user/saveSyncFailInfo",
					new String[] { "token", "device", "product", "model", "type", "openId", "email", "telephone", "info", "os",
							"apilevel", "inWhiteList" }, new Object[] { token, device, product, model, type, openId,
							email, tel, info, os, apilevel, inWhiteList });
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Callbacks come from the sync worker thread, not the caller of startSync; after onWaiting or
	 * onPaused the worker blocks until goOnSync or cancelSync is called.
	 */
	public static interface SyncListener {
		void onMaxProgress(int max);
		void onProgress(int i);
		void onComplete();
		void onWaiting();
		void onPaused();
		void onReset();
		void onLoggedOut();
	}
}
