/*
 * Reacts to headset plug and unplug broadcasts, treating the plug as the bracelet cable. On
 * plug-in it records the music volume the first time, initializes LepaoProtocol from stored
 * preferences if needed, starts it, and opens the sync dialog unless a sync is running or one of
 * the listed alarm or settings screens is on top. A plug without a microphone opens a
 * recognition-failure dialog instead. On unplug it stops recording and, once a volume has been
 * recorded, restores the music volume if it changed. Protocol calls hold the LepaoProtocol class
 * lock, and the volume state lives in this receiver object's fields.
 */
package com.belrevex.magic.receiver;

import java.util.List;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import com.belrevex.lepao.community.LepaoProtocol;
import com.belrevex.lepao.community.exception.LPInitException;
import com.belrevex.magic.bracelet.SyncMediator;
import com.belrevex.magic.core.Logger2;
import com.belrevex.magic.util.MCSharePreference;
import com.belrevex.magic.view.sync.BraceletRecognizeFailedDialogActivity;
import com.belrevex.magic.view.sync.SyncDialogActivityV2;

public class HeadsetPlugReceiver extends BroadcastReceiver {

	private static final String TAG = "HeadsetPlugReceiver";
	private int maxVolume;
	/**
	 * The music volume read at the first plug-in; it is the value restored on each unplug.
	 */
	private int mVolume;
	private AudioManager am;
	/**
	 * Stays true until the first plug-in records the volume. It is flipped only once, so later
	 * plug-ins keep the original baseline.
	 */
	private boolean isFirst = true;
	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts without a "state" extra are ignored. State 0 means unplugged, 1 means plugged
		// in, and any other value does nothing.
		if(intent.hasExtra("state")){
			if(intent.getIntExtra("state", 0) == 0){
				Logger2.logInfo(TAG, "拔出手环");
				synchronized (LepaoProtocol.class) {
					LepaoProtocol.getInstance().stopRecording();
					
					// am stays null until a plug-in has happened, so an unplug that comes first
					// skips the restore. The restore also needs the protocol to be initialized.
					if (am != null&&LepaoProtocol.getInstance().isInitialized()) {
						int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
						Logger2.logInfo(TAG, "音乐当前音量：" + currentVolume);
						//设置音量为插入手环前的音量
						Logger2.logInfo(TAG, "插入手环前的音乐音量：" + mVolume);
						
						if(!isFirst){
							// Example: the volume was 5 at the first plug-in and is 12 at unplug,
							// so it is set back to 5 with the volume UI shown. If both values are
							// 5, nothing is written.
							if(mVolume != currentVolume){
								am.setStreamVolume(AudioManager.STREAM_MUSIC,mVolume, AudioManager.FLAG_SHOW_UI);
								Logger2.logInfo(TAG, "已将音乐音量设置为：" + mVolume);
							}
						}
					}
				}
				
			}else if(intent.getIntExtra("state", 0) == 1){
				Logger2.logInfo(TAG, "插入手环");
				if(isFirst){
					am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
					mVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
					maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					Logger2.logInfo(TAG, "记录最大音量：" + maxVolume);
					Logger2.logInfo(TAG, "记录当前音量：" + mVolume);
					isFirst = !isFirst;
				}
				
				// An extra "microphone" of 1 means the plug has a microphone, which is taken as
				// the bracelet being present. Anything else leads to the failure dialog.
				if (intent.getIntExtra("microphone", 0) == 1) {
					Log.e("MIC", "has a micphone");
					synchronized (LepaoProtocol.class) {
						if(!LepaoProtocol.getInstance().isInitialized()){
							initDevice();
						}
						// init may throw inside initDevice and leave the protocol uninitialized.
						// The second check lets start2 run only after init has succeeded.
						if(LepaoProtocol.getInstance().isInitialized()){
							LepaoProtocol.getInstance().start2();
							if (!SyncMediator.isSyncing()) {// 如果不在同步中
								// 打开dialog
								ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
								// With no running task nothing is on top. The sync dialog is skipped
								// while an alarm or settings screen is on top.
								List<RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
								ComponentName topActivity = runningTaskInfos.isEmpty() ? null : runningTaskInfos.get(0).topActivity;
								String topActivityName = topActivity == null ? "" : topActivity.getShortClassName();
								if (!(topActivityName.contains("BraceletAlarmListActivityV2") || 
										topActivityName.contains("BraceletAlarmEditActivityV2") || 
										topActivityName.contains("BraceletAlarmExitDialogActivity") || 
										topActivityName.contains("BraceletAlarmSyncDialogActivity") || 
										topActivityName.contains("SettingsActivityV2") || 
										topActivityName.contains("SensitivityNotSyncedDialogActivity") || 
										topActivityName.contains("SensitivitySyncDialogActivity") || 
										topActivityName.contains("SettingsUserInfoActivityV2") 
										)) {
									Intent intent2 = new Intent(context,
											SyncDialogActivityV2.class);
									context.startActivity(intent2);
								}
							}
						}
					}
				}else{
					context.startActivity(new Intent(context, BraceletRecognizeFailedDialogActivity.class));
					Log.e("MIC", "dont has a micphone");
				}
			}
		}
	}
	
	/**
	 * 手环线插入时需要执行此方法
	 */
	private void initDevice(){
		// If the "isCheckedWhiteList" preference is set, the protocol is configured from stored
		// ints, where 1 means true and algoType is passed as is, and auto mode is turned off.
		// Otherwise auto mode is turned on. Retry is on in both cases. An LPInitException is
		// logged and swallowed, which leaves the protocol uninitialized; onReceive checks for
		// that.
		try{
			//如果在白名单
			if(MCSharePreference.getBoolean("isCheckedWhiteList", false)){
				LepaoProtocol.getInstance().setUseStream((MCSharePreference.getInt("useStream", 0) == 1));
				LepaoProtocol.getInstance().setReverse((MCSharePreference.getInt("isReverse", 0) == 1));
				LepaoProtocol.getInstance().setUseVoice((MCSharePreference.getInt("recordType", 0) == 1));
				LepaoProtocol.getInstance().setAlgoType(MCSharePreference.getInt("algoType", 0));
				LepaoProtocol.getInstance().setAuto(false);
				LepaoProtocol.getInstance().setRetry(true);
			}else{
				LepaoProtocol.getInstance().setAuto(true);
				LepaoProtocol.getInstance().setRetry(true);
			}
			LepaoProtocol.getInstance().init();
		}catch(LPInitException e){
			e.printStackTrace();
			Log.e("MC", e.getMessage());
		}
	}
}
