/*
 * Stops every recorded downloader, then waits 2.1 seconds before sending message 2 to the UI
 * handler.
 */
package com.sun.sling.download;

import com.sun.sling.BaActivity;

class RefreshTask implements Runnable {
	final BitmapLoader loader;

	RefreshTask(BitmapLoader loader) {
		this.loader = loader;
	}

	public void run() {
		try {

		if (DownloadTask.downloaders != null) {
			for (int i = 0; i < DownloadTask.downloaders.size(); i++) {
				FileDownloader downloader = (FileDownloader) DownloadTask.downloaders.get(i);
				downloader.stop();
			}
        }
		Thread.sleep(2100);
		BaActivity.uiHandler.sendEmptyMessage(2);		
		
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
