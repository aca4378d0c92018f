package com.sun.sling;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sun.sling.constants.StringConstants;
import com.sun.sling.download.DownloadUtil;

/**
 * Starts the download an intent asks for: the URL, the mode (1 with progress in BaActivity's row,
 * 2 in the background), the package key, the app's index and checksum.
 */
public class DownloadService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String url = intent.getStringExtra(StringConstants.EXTRA_URL);
			int mode = intent.getIntExtra(StringConstants.EXTRA_MODE, 1);
			String packageName = intent.getStringExtra(StringConstants.EXTRA_PACKAGE_NAME);
			int index = intent.getIntExtra(StringConstants.KEY_INDEX, -1);
			String checksum = intent.getStringExtra(StringConstants.KEY_CHECKSUM);
			if (url != null)
				DownloadUtil.startDownload(url, this, mode, packageName, index, checksum);
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
