package com.king.cloud.net;

/**
 * One promoted game as the SDK's screens use it. The field names are the SDK's own and fit their
 * uses badly: startTime holds the icon's download URL, packageName the row title and title the row
 * subtitle.
 */
public class AppRecord {
    /** The record's id, used as a folder name for its files and in the ad-event reports. */
    public int minVersion;
    /** Download URL of the record's icon. */
    public String startTime;
    /** Shown as the row title and the detail page's name. */
    public String packageName;
    /** Shown as the row subtitle and the detail page's description. */
    public String title;
    /** Seconds before the ad's close button appears and Back is accepted. */
    public int type;
    /** Whether the detail page's action button accepts a tap (cleared while its action runs). */
    public boolean enabled = true;

    public AppRecord(int minVersion, String startTime, String packageName, String title, int type) {
        this.minVersion = minVersion;
        this.startTime = startTime;
        this.packageName = packageName;
        this.title = title;
        this.type = type;
    }
}
