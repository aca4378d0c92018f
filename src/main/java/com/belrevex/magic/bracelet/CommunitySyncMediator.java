/*
 * Runs one sync pass with the bracelet through LepaoProtocol on a background thread and reports
 * each stage to a SyncCallback. runSync sets a progress ceiling from the status byte. It then
 * compares the device's user id with the logged-in user and writes the profile when the device is
 * blank or holds another id. On a mismatch or an LPException the worker waits on the class monitor
 * until resume() or stop() sets the shared proceed and signalled flags. Modes 1 and 2 then write
 * one of two parameter sets before onFinish.
 */
package com.belrevex.magic.bracelet;

import com.belrevex.lepao.community.LepaoProtocol;
import com.belrevex.lepao.community.model.UserInfo;
import com.belrevex.lepao.community.exception.LPCommunicationException;
import com.belrevex.lepao.community.exception.LPException;
import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.entity.User;
import com.belrevex.magic.util.TimeUtil;

public class CommunitySyncMediator {

	/**
	 * Set before the worker starts and cleared when runSync returns, so startSync calls made
	 * during a run are ignored.
	 */
	private static volatile boolean syncing = false;
	private static boolean proceed;
	/**
	 * Guarded by the class monitor: the worker clears it and then waits until resume() or stop()
	 * sets it.
	 */
	private static boolean signalled;

	public static void resume() {
		proceed = true;
		synchronized (CommunitySyncMediator.class) {
			signalled = true;
			CommunitySyncMediator.class.notifyAll();
		}
	}

	public static void stop() {
		proceed = false;
		synchronized (CommunitySyncMediator.class) {
			signalled = true;
			CommunitySyncMediator.class.notifyAll();
		}
	}

	public interface SyncCallback {
		public abstract void setMaxProgress(int maxProgress);

		public abstract void onProgressUpdate(int progress);

		public abstract void onFinish();

		public abstract void onInitDevice();

		public abstract void onError();

		public abstract void onNotLoggedIn();

		public abstract void onWaiting();
	}

	public static void startSync(final SyncCallback callback, final int mode) {
		if (!syncing) {
			syncing = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					runSync(callback, mode);
					syncing = false;
				}
			}).start();
		}
	}

	private static void runSync(final SyncCallback callback, int mode) {
		User user = ApplicationData.getInstance().getUser();
		int userId = user != null ? user.getId() : 0;
		try {
			int maxProgress;
			int statusByte = LepaoProtocol.getInstance().getStatusByte();
			if (statusByte <= 220) {
				maxProgress = 10;
			} else {
				// Integer arithmetic: a status byte of 232 gives 10 + 12 * 90 / 23 = 10 + 46 = 56,
				// and 243 gives exactly 100; larger values are capped on the next line.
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
						// Cleared before onWaiting so that a resume() or stop() made from inside
						// the callback is not wiped out afterwards.
						synchronized (CommunitySyncMediator.class) {
							signalled = false;
						}
						callback.onWaiting();
						// blocks until resume() or stop() is called
						try {
							synchronized (CommunitySyncMediator.class) {
								while (!signalled) {
									CommunitySyncMediator.class.wait();
								}
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (!proceed) {
							return;
						}
						uploadUserInfo(user);
						LepaoProtocol.getInstance().reset();
					}
				}
			}

			switch (mode) {
			case 1:
				LepaoProtocol.getInstance().setParams((byte) 0xf0, (byte) 0x08, (byte) 0x50, (byte) 0xff);
				break;
			case 2:
				LepaoProtocol.getInstance().setParams((byte) 0xa0, (byte) 0x08, (byte) 0x50, (byte) 0xff);
				break;
			}
			callback.onProgressUpdate(100);
			callback.onFinish();
		} catch (LPException e) {
			e.printStackTrace();
			synchronized (CommunitySyncMediator.class) {
				signalled = false;
			}
			callback.onError();
			try {
				synchronized (CommunitySyncMediator.class) {
					while (!signalled) {
						CommunitySyncMediator.class.wait();
					}
				}
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// Retries by calling runSync again on the same thread; syncing stays true until the
			// outermost call returns, and stop() ends the chain.
			if (proceed) {
				runSync(callback, mode);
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
