/*
 * Downloads a file from a URL given in the start intent, shows its progress in a notification, and
 * on success opens the package installer for it. onStartCommand reads the URL, display name and
 * notification id, then createNotification builds the notification, derives the target path and
 * starts a worker thread running updateThread. That thread creates the file and calls
 * downloadFile, which streams the body to disk and posts DOWNLOAD_PROGRESS, DOWNLOAD_SUCCESS or
 * DOWNLOAD_FALL messages to handler. The handler updates the shared notification on the thread
 * that created the service, and stops the service on success, on failure or on any other message
 * code.
 */
package com.belrevex.magic.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.belrevex.happyrun.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {

	private static final String TAG = "UpdateService";
	/**
	 * Message codes read in handler.handleMessage; the worker thread sets one of them as msg.what.
	 */
	private final int DOWNLOAD_SUCCESS = 1;
	private final int DOWNLOAD_PROGRESS = 2;
	private final int DOWNLOAD_FALL = 3;
	private String fileURL;
	private Notification updateNotification;
	private NotificationManager updateNotificationMgr;
	private PendingIntent updatePendingIntent;
	private Intent updateIntent;
	private String flag;
	/**
	 * Default id, replaced by the "NID" extra on each start; every handler message carries it in
	 * arg2 so all updates land on the same notification.
	 */
	private int notificationId = 1;
	private File updateFile;
	/**
	 * Full local path of the download, built in createNotification from the last URL segment.
	 */
	private String fileName;
	private int fileLen;
	private String Name = "";

	private void installApk() {

		File apkfile = new File(Environment.getExternalStorageDirectory(), Name);
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		this.startActivity(i);

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		int state;
		// A null intent means there is nothing to download, so the service asks not to be
		// restarted.
		if (intent == null) {
			state = Service.START_NOT_STICKY;
		} else {
			fileURL = intent.getStringExtra("url");
			Name = intent.getStringExtra("NAME");
			notificationId = intent.getIntExtra("NID", 1);
			createThread();
			// Must run after fileURL is set, since it cuts the file name out of it; a missing
			// "url" extra leaves fileURL null and the substring call throws.
			createNotification();
			state = super.onStartCommand(intent, flags, startId);
		}
		return state;
	}

	private void createThread() {

	}

	private void createNotification() {
		fileName = fileURL.substring(fileURL.lastIndexOf("/"));
		fileName = DoanloadUtils.SDCARD + fileName;
		updateNotificationMgr = (NotificationManager) this
				.getSystemService(android.app.Service.NOTIFICATION_SERVICE);
		updateNotification = new Notification();
		updateNotification.defaults = Notification.DEFAULT_ALL;
		updateNotification.tickerText = "即将开始下载，请稍后...";
		// Assignment replaces any earlier flags; the notification cannot be swiped away while the
		// download runs.
		updateNotification.flags = Notification.FLAG_NO_CLEAR;
		updateNotification.icon = R.drawable.ic_launcher;
		updateIntent = new Intent("android.intent.action.UPDATESERVICE");
		updateIntent.setPackage(getPackageName()); // stopService takes no implicit intent (API 21+)
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent,
				0);
		updateNotification.contentView = new RemoteViews(getPackageName(),
				R.layout.mynotification_progressbar);
		updateNotification.contentIntent = updatePendingIntent;
		updateNotification.contentView.setProgressBar(R.id.pb_notifi, 100, 0,
				false);
		updateNotificationMgr.notify(notificationId, updateNotification);
		// The worker starts only after the notification is posted, so progress messages always
		// have a notification to update.
		new Thread(new updateThread()).start();
	}

	/** 处理Handle 进度条百分比 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case DOWNLOAD_SUCCESS:

				File file = new File(msg.obj.toString());
				if (file.exists()) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.parse("file://" + file.toString()),
							"application/vnd.android.package-archive");
					updatePendingIntent = PendingIntent.getActivity(UpdateService.this, 0, intent, 0);

					// OR keeps FLAG_NO_CLEAR while adding auto-cancel, so a tap removes it but a
					// swipe does not.
					updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;

					updateNotification.defaults = Notification.DEFAULT_SOUND; 
					updateNotification.contentIntent = updatePendingIntent;

					updateNotification.contentView.setTextViewText(R.id.tv_downInfo, "下载成功,点击安装。");
					updateNotification.contentView.setProgressBar(R.id.pb_notifi, 100, 100, false);

					updateNotificationMgr.notify(msg.arg2, updateNotification);

					// The installer opens at once as well as on a tap; FLAG_ACTIVITY_NEW_TASK is
					// required to start an activity from a Service context.
					startActivity(intent);
					stopService(updateIntent);
				}
				break;
			case DOWNLOAD_PROGRESS:
				Log.i(TAG, "msg.arg1" + msg.arg1);
				// Clearing defaults keeps repeated progress updates from replaying the sound and
				// vibration of DEFAULT_ALL.
				updateNotification.defaults = 0;
				updateNotification.contentView.setProgressBar(R.id.pb_notifi, 100, msg.arg1, false);
				updateNotification.contentView.setTextViewText(R.id.tv_downInfo,
						msg.obj.toString() + msg.arg1 + "%");
				updateNotificationMgr.notify(msg.arg2, updateNotification);
				break;
			case DOWNLOAD_FALL:
				updateNotification.contentView.setTextViewText(R.id.tv_downInfo, "下载失败");
				// Plain assignment drops FLAG_NO_CLEAR, so the failure notice can be dismissed.
				updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
				updateNotificationMgr.notify(msg.arg2, updateNotification);

				Log.i(TAG, "msg.obj" + msg.obj);
				// Removes the partial file left by an interrupted download.
				if (msg.obj != null) {
					File fileDown = new File(msg.obj.toString());
					if (fileDown.exists()) {
						fileDown.delete();
					}
				}

				stopService(updateIntent);
				break;
			default:

				stopService(updateIntent);
			}
		}
	};

	class updateThread implements Runnable {

		/**
		 * Obtained when the Runnable is built; only the catch block sends it.
		 */
		Message msg = handler.obtainMessage();

		public void run() {

			try {
				updateFile = new File(fileName);
				if (!updateFile.exists()) {
					updateFile.createNewFile();
				}

				// downloadFile reports its own errors; exceptions reaching the catch come from
				// creating the file or from closing streams in downloadFile's finally block.
				downloadFile(fileName, Name, notificationId, fileURL, updateFile);

			} catch (Exception e) {
				e.printStackTrace();
				msg.what = DOWNLOAD_FALL;
				msg.arg2 = notificationId;
				msg.obj = fileName;
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@SuppressWarnings("unused")
	public long downloadFile(String fileAbsPath, String name, int NOTIF_N,
			String path, File saveFileAbs)
			throws IOException {
		// 网络连接
		HttpURLConnection conn = null;
		// 读取文件流
		InputStream inStream = null;
		// 存放文件输出流
		FileOutputStream outStream = null;
		// 下载文件量
		long total = 0;
		try {
			// 某次读取字节个数
			int byteread = 0;
			Log.i("UpdateService.downloadFile", path);
			URL url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("User-Agent", "PacificHttpClient");
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(20 * 1000);
			// Returns -1 when the server sends no length.
			int fileSize = conn.getContentLength();// 获取文件大小
			int code = conn.getResponseCode();
			// Thrown inside the try, so it ends in the catch below and a DOWNLOAD_FALL message.
			if (code == 404) {
				throw new Exception("conection net 404！");
			}
			// For other 4xx and 5xx statuses getInputStream throws an IOException, which also
			// leads to DOWNLOAD_FALL.
			inStream = conn.getInputStream();
			outStream = new FileOutputStream(saveFileAbs);// 创建写入文件内存流
			byte[] buffer = new byte[1024];// 只有1024字节
			int oldper = 0;// 累加进度
			while ((byteread = inStream.read(buffer)) != -1) {// 不停地读入内存再输出到文件中
				outStream.write(buffer, 0, byteread);
				total += byteread; // 写入完毕的字节总数
				// A length of 0 makes this division throw ArithmeticException, which is caught as
				// a failure; a length of -1 makes per negative, so only the first 10% message is
				// sent.
				int per = (int) ((total * 100L) / fileSize);// 进度百分比
				// The first chunk always reports 10%, and after that oldper moves up 10 only when
				// per passes oldper + 10. With per at 25 and oldper at 10 it reports 20, so the
				// shown value trails the real one.
				if (oldper == 0 || per - 10 > oldper) {// 累加了10%
					oldper += 10;
					Message msg = handler.obtainMessage();
					msg.what = DOWNLOAD_PROGRESS;
					msg.arg1 = oldper;//进度百分比
					msg.obj = name;
					msg.arg2 = NOTIF_N;
					handler.sendMessage(msg);
				}
			}
			Message msg = handler.obtainMessage();
			msg.obj = fileAbsPath;
			// A complete body, or any body when the length is unknown, counts as success.
			if (total == fileSize || fileSize < 0) {
				msg.what = DOWNLOAD_SUCCESS;// 本次下载成功
				msg.arg2 = NOTIF_N;
				handler.sendMessage(msg);
			} else {
				msg.what = DOWNLOAD_FALL;
				msg.arg2 = NOTIF_N;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			Message msg = handler.obtainMessage();
			msg.what = DOWNLOAD_FALL;
			msg.arg2 = NOTIF_N;
			msg.obj = fileAbsPath;
			e.printStackTrace();
			handler.sendMessage(msg);
		} finally {
			if (conn != null)
				conn.disconnect();
			if (inStream != null)
				inStream.close();
			if (outStream != null)
				outStream.close();
		}
		return total;
	}
}
