/* Stand-in for the Baidu location SDK (outside code that can't be had here): the options a
 * LocationClient runs with. Written from the app's own callers. */
package com.baidu.location;

public class LocationClientOption {

    public static final int GpsFirst = 1;
    public static final int NetWorkFirst = 2;

    private boolean openGps;
    private String coorType = "gcj02";
    private String addrType = "";
    private int scanSpan;
    private int priority = NetWorkFirst;
    private boolean cacheDisabled;

    public LocationClientOption() {
    }

    /** true: GPS fixes as well as network ones; false: network fixes only. */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public boolean isOpenGps() {
        return openGps;
    }

    /** Recorded only; the stand-in does no coordinate conversion. */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public String getCoorType() {
        return coorType;
    }

    /** Recorded only; the stand-in does no reverse geocoding. */
    public void setAddrType(String addrType) {
        this.addrType = addrType;
    }

    public String getAddrType() {
        return addrType;
    }

    /** Interval between fixes in milliseconds. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void disableCache(boolean disable) {
        this.cacheDisabled = disable;
    }

    public boolean isCacheDisabled() {
        return cacheDisabled;
    }
}
