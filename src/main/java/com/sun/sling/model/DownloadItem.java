package com.sun.sling.model;

/**
 * One promoted app: id is the APK's download URL (its file name is the cache name), index the
 * app's position (used as the notification id), checksum is stored with the finished download.
 */
public class DownloadItem {
	public String id;
	public String packageName;
	public int index;
	public String checksum;
	/** URL (or local path) of the app's icon; may be null. */
	public String iconUrl;

	public DownloadItem() {
	}

	public DownloadItem(String id, String packageName, int index, String checksum, String iconUrl) {
		this.id = id;
		this.packageName = packageName;
		this.index = index;
		this.checksum = checksum;
		this.iconUrl = iconUrl;
	}
}
