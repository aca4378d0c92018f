/*
 * Pushes the enabled bracelet alarms to the band through LepaoProtocol on a background thread, and
 * reports progress and outcome through UploadCallback. First it compares the user stored on the
 * band with the local user. An empty band gets the local profile and a reset. A different user
 * makes the worker wait on the class monitor until the UI calls resume or pause. The same wait
 * follows a protocol failure, where resume retries the whole upload and pause ends it. The
 * uploading flag allows only one worker at a time, and resumed and answered carry the UI's choice
 * to the waiting thread.
 */
package com.belrevex.magic.bracelet;

import com.belrevex.lepao.community.LepaoProtocol;
import com.belrevex.lepao.community.model.Preset;
import com.belrevex.lepao.community.model.UserInfo;
import com.belrevex.lepao.community.exception.LPCommunicationException;
import com.belrevex.lepao.community.exception.LPException;
import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.entity.User;
import com.belrevex.magic.entity.braceletAlarm.BraceletAlarm;
import com.belrevex.magic.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class SportUploader {

	/**
	 * These methods are called on the upload worker thread. After onConflict or onFailed, the
	 * worker stays blocked until resume or pause is called.
	 */
	public static interface UploadCallback {

		public void onStepProgress(int percent);

		/**
		 * 同步闹钟开始
		 */
		public void onInitDevice();

		public void onProgress(int percent);

		public void onConflict();

		public void onFinish();

		public void onFailed();

		/**
		 * 本地无用户
		 */
		public void onNoUser();

	}

	/**
	 * 正在上传，禁止再开上传线程
	 */
	private static volatile boolean uploading = false;

	/**
	 * 等待结束后是否继续同步
	 */
	private static boolean resumed;
	/**
	 * Cleared under the class monitor just before onConflict or onFailed, and set by resume or
	 * pause. The worker keeps waiting while it is false.
	 */
	private static boolean answered;

	/**
	 * 恢复uploadAlarms()
	 */
	public static void resume() {
		// resumed is written before the monitor is entered, so the woken worker sees the new value
		// once it reacquires the lock.
		SportUploader.resumed = true;

		// 开始uploadAlarms
		synchronized (SportUploader.class) {
			answered = true;
			SportUploader.class.notifyAll();
		}
	}

	/**
	 * 停止正在进行的同步操作
	 */
	public static void pause() {
		// With resumed false, a worker waiting after a conflict returns, and one waiting after a
		// failure does not retry.
		SportUploader.resumed = false;
		// 停止正在进行的同步操作
		synchronized (SportUploader.class) {
			answered = true;
			SportUploader.class.notifyAll();
		}
	}

	public static void uploadAlarms(final UploadCallback callback, final ArrayList<BraceletAlarm> alarms) {
		// A call made while a worker is running is ignored and fires no callback. The flag is
		// cleared in finally, so it resets even when doUpload throws.
		if (uploading == false) {
			uploading = true;
			Thread uploadAlarms = new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						doUpload(callback, alarms);
					} finally {
						uploading = false;
					}

				}

			});
			uploadAlarms.start();
		}

	}

	/**
	 * 上传闹钟
	 * 
	 * @param callback
	 * @param alarms
	 */
	private static void doUpload(UploadCallback callback, ArrayList<BraceletAlarm> alarms) {

        User user = ApplicationData.getInstance().getUser();
        int userId = user == null ? 0 : user.getId();
        try {

            // Status bytes above 220 map linearly toward 100, and lower bytes report 10. For
            // example, 232 gives 10 + 12 * 90 / 23 = 56, while 250 gives 127 and is capped to 100.
            int percent = LepaoProtocol.getInstance().getStatusByte();
            if (percent > 220) {
                // 根据状态字节估算进度
                percent = 10 + (percent - 220) * 90 / 23;
            } else {
                percent = 10;
            }
            if (percent > 100) {
                percent = 100;
            }
            callback.onStepProgress(percent);

            UserInfo userInfo = LepaoProtocol.getInstance().getStatus();

            // A null user skips the band check and goes straight to the presets. Id 0 reports
            // onNoUser and stops. A positive id is compared with the userId stored on the band.
            if (user == null) {
                // 本地无用户
            } else if (user.getId() == 0) {
                // 本地无用户
                callback.onNoUser();
                return;
            } else if (user.getId() > 0) {
                // bracelet 上无用户
                if (userInfo.userId == 0) {
                    callback.onInitDevice();
                    uploadUserProfile(user);
                    LepaoProtocol.getInstance().reset();
                } else if (userInfo.userId != userId) {
                    // bracelet 上是另一个用户
                    synchronized (SportUploader.class) {
                        // answered is cleared before onConflict, so a resume or pause made during
                        // the callback is not lost and the wait loop then exits at once.
                        answered = false;
                    }
                    callback.onConflict();
                    // 线程挂起，等待继续执行的通知
                    synchronized (SportUploader.class) {
                        try {
                            // The loop waits again after any wake-up that comes before an answer.
                            // An interrupt ends the wait, and the current resumed value decides
                            // what happens next.
                            while (!answered) {
                                SportUploader.class.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    if (resumed) {
                        // 用户已经确认是这个用户了
                        uploadUserProfile(user);
                        LepaoProtocol.getInstance().reset();
                    } else {
                        // 用户未确认，放弃同步
                        return;
                    }

                }
            }

            List<Preset> presets = new ArrayList<Preset>();

            int cont = 0;
            int uploaded = 0;

            // 计算多少闹钟被提交
            for (int i = 0; i < alarms.size(); i++) {
                if (alarms.get(i).getStatus() == 1) {
                    cont++;
                }
            }
            for (int i = 0; i < alarms.size(); i++) {
                if (alarms.get(i).getStatus() == 1) {
                    presets.add(new Preset(alarms.get(i).getAlertTime(), alarms.get(i).getCycle()));

                    uploaded++;
                    callback.onProgress((int) ((float) uploaded / cont * 100f) - 1);
                }
            }

            // All presets go to the band in one call after the loop, so the earlier progress
            // values only track building the list.
            LepaoProtocol.getInstance().setPresets(presets);

            callback.onProgress(100);
            callback.onFinish();
        } catch (LPException e) {
            e.printStackTrace();
            // Failure uses the same handshake as a conflict, and the worker blocks until resume or
            // pause.
            synchronized (SportUploader.class) {
                answered = false;
            }
            callback.onFailed();
            synchronized (SportUploader.class) {
                try {
                    while (!answered) {
                        SportUploader.class.wait();
                    }
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
            // A resume retries by calling doUpload again on the same worker with the same alarms,
            // so uploading stays true throughout.
            if (resumed) {
                // 重试同步
                doUpload(callback, alarms);
            }
        }

	}

	/**
	 * Writes the local profile to the band: id, gender code, age computed from the birthday,
	 * height and weight.
	 */
	private static void uploadUserProfile(User user) throws LPCommunicationException {
		int userId = user.getId();
		// 上传用户资料进手环
		UserInfo userInfo = new UserInfo(userId, user.getGenderCode(),
				TimeUtil.parseAgeFromBirthday(user.getBirthday()), user.getHeight(), user.getWeight());
		LepaoProtocol.getInstance().setSettings(userInfo);
	}
}
