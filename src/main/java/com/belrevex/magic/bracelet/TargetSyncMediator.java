/*
 * Runs one sync pass with the bracelet through LepaoProtocol on a background thread, reports
 * stages to a SyncListener, and pushes the app's activity target to the device. The account
 * handshake matches the community sync: a blank device gets the profile, and a device holding
 * another user id makes the worker wait until resume() or stop(). An LPException reports onError
 * and waits the same way. When the ids match, the profile is rewritten only if age, sex, weight or
 * height differ. The target is converted to a step goal and written only when the preference flags
 * show it has not been synced for this value.
 */
package com.belrevex.magic.bracelet;

import android.util.Log;

import com.belrevex.lepao.community.LepaoProtocol;
import com.belrevex.lepao.community.model.UserInfo;
import com.belrevex.lepao.community.exception.LPCommunicationException;
import com.belrevex.lepao.community.exception.LPException;
import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.entity.User;
import com.belrevex.magic.util.MCSharePreference;
import com.belrevex.magic.util.TimeUtil;

public class TargetSyncMediator {

	private static volatile boolean syncing = false;
	private static boolean proceed;
	private static boolean signalled;

	public static void resume() {
		proceed = true;
		synchronized (TargetSyncMediator.class) {
			signalled = true;
			TargetSyncMediator.class.notifyAll();
		}
	}

	public static void stop() {
		proceed = false;
		synchronized (TargetSyncMediator.class) {
			signalled = true;
			TargetSyncMediator.class.notifyAll();
		}
	}

	public interface SyncListener {

		public void setMaxProgress(int maxProgress);

		public void onProgress(int progress);

		public void onFinish();

		public void onInitDevice();

		public void onError();

		public void onNotLoggedIn();

		public void onWaiting();

	}

	public static void startSync(final SyncListener callback, final int appTarget) {
		if (!syncing) {
			syncing = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					runSync(callback, appTarget);
					syncing = false;
				}
			}).start();
		}
	}

	private static void runSync(final SyncListener callback, int appTarget) {
		User user = ApplicationData.getInstance().getUser();
		int userId = user != null ? user.getId() : 0;
		try {
			int maxProgress;
			int statusByte = LepaoProtocol.getInstance().getStatusByte();

			if (statusByte <= 220) {
				maxProgress = 10;
			} else {
				maxProgress = 10 + (statusByte - 220) * 90 / 23;
			}
			callback.setMaxProgress(maxProgress <= 100 ? maxProgress : 100);
			UserInfo userInfo = LepaoProtocol.getInstance().getStatus();
			if (user != null) {
				if (user.getId() == 0) {
					callback.onNotLoggedIn();
					return;
				} else if (user.getId() > 0) {

					if (userInfo.userId == 0) {
						callback.onInitDevice();
						uploadUserInfo(user);
						LepaoProtocol.getInstance().reset();
					} else if (userInfo.userId != userId) {
						// Cleared before onWaiting so a resume() or stop() called from within the
						// callback still releases the wait below.
						synchronized (TargetSyncMediator.class) { signalled = false; }
						callback.onWaiting();
						// blocks until resume() or stop() is called
						try {
							synchronized (TargetSyncMediator.class) {
								while (!signalled) TargetSyncMediator.class.wait();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (!proceed) {
							return;
						}
						uploadUserInfo(user);
						LepaoProtocol.getInstance().reset();
					} else {

						// Age is recomputed from the birthday each time, so the profile is
						// rewritten once the user's age changes even if nothing else did.
						boolean ageMatch = (userInfo.getAge() == TimeUtil.parseAgeFromBirthday(user.getBirthday()));
						boolean sexMatch = (userInfo.getSex() == user.getGenderCode());
						boolean weightMatch = (userInfo.getWeight() == user.getWeight());
						boolean heightMatch = (userInfo.getHeight() == user.getHeight());
						if (!ageMatch || !sexMatch || !weightMatch || !heightMatch) {
							uploadUserInfo(user);
						}
					}
				}
			}
			// Skips the device write when isTargetSynced is set and braceletTarget equals
			// appTarget; a missing braceletTarget reads as 0.
			boolean isSynced = MCSharePreference.getBoolean("isTargetSynced", false) && appTarget == MCSharePreference.getInt("braceletTarget", 0);
			if (!isSynced) {
				// The target is divided by 0.038 in double arithmetic and truncated toward zero;
				// an appTarget of 0 gives 0, which skips setLevel below but still marks the target
				// as synced.
				int targetStep = (int) ((float) appTarget / 0.038);
				int targetStepInBracelet = LepaoProtocol.getInstance().getCalibration().getTargetStep();

				if (targetStep!= 0&&targetStepInBracelet != targetStep) {
					Log.e("TargetSyncMediator", "targetStepInBracelet:" + targetStepInBracelet + "  and "
							+ "targetStep:" + targetStep);
					LepaoProtocol.getInstance().setLevel(targetStep);
				}
				MCSharePreference.put("braceletTarget", appTarget);
				MCSharePreference.put("appTarget", appTarget);
				// The flags are stored whether or not setLevel ran, and are not stored if a device
				// call above throws.
				MCSharePreference.put("isTargetSynced", true);
			}

			callback.onProgress(100);
			callback.onFinish();
		} catch (LPException e) {
			e.printStackTrace();
			synchronized (TargetSyncMediator.class) { signalled = false; }
			callback.onError();
			try {
				synchronized (TargetSyncMediator.class) {
					while (!signalled) TargetSyncMediator.class.wait();

				}
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// stop() ends here; resume() reruns the whole pass, including the target step, on the
			// same thread.
			if (proceed) {
				runSync(callback, appTarget);
			}
		}
	}

	private static void uploadUserInfo(User user) throws LPCommunicationException {
		int userId = user.getId();
		int sex = user.getGenderCode();
		int age = TimeUtil.parseAgeFromBirthday(user.getBirthday());
		int height = user.getHeight();
		int weight = user.getWeight();
		UserInfo userInfo = new UserInfo(userId, sex, age, height, weight);
		LepaoProtocol.getInstance().setSettings(userInfo);
	}

}
