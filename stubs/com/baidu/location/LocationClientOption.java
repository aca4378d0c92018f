/* Stand-in for the Baidu location SDK (outside code that can't be had here): the options a
 * LocationClient runs with. Written from the app's own callers. */
package com.baidu.location;

public class LocationClientOption {

    public static final int GpsFirst = 1;

    private boolean openGps;
    private int scanSpan;

    public LocationClientOption() {
    }

    /** true: GPS fixes as well as network ones; false: network fixes only. */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public boolean isOpenGps() {
        return openGps;
    }

    /** Ignored; the stand-in does no coordinate conversion. */
    public void setCoorType(String coorType) {
    }

    /** Ignored; the stand-in does no reverse geocoding. */
    public void setAddrType(String addrType) {
    }

    /** Interval between fixes in milliseconds. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    /** Ignored, as is disableCache: the stand-in asks the providers that openGps allows. */
    public void setPriority(int priority) {
    }

    public void disableCache(boolean disable) {
    }
}
