/* Stand-in for the Baidu location SDK (outside code that can't be had here): one location fix.
 * LocationClient builds it from an android.location.Location; GPS fixes carry TypeGpsLocation
 * (61), network fixes TypeNetWorkLocation (161). Coordinates are passed through unchanged
 * (no conversion to the vendor's own coordinate system). City/province stay null because this
 * stand-in does no reverse geocoding (that would need a network service). */
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

public class BDLocation {

    /** Fix from the GPS provider. */
    public static final int TypeGpsLocation = 61;
    /** Fix from the network provider. */
    public static final int TypeNetWorkLocation = 161;

    private double latitude;
    private double longitude;
    private int locType;
    private float radius;
    private float derect;
    private String city;
    private String province;

    /** Builds a fix from an Android location; the provider decides the type. */
    BDLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        radius = location.hasAccuracy() ? location.getAccuracy() : 0f;
        derect = location.hasBearing() ? location.getBearing() : 0f;
        locType = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? TypeGpsLocation : TypeNetWorkLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }

    /** Accuracy radius in metres. */
    public float getRadius() {
        return radius;
    }

    /** Heading in degrees (the SDK's own spelling). */
    public float getDerect() {
        return derect;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    @Override
    public String toString() {
        return "BDLocation[type=" + locType + ", lat=" + latitude + ", lng=" + longitude
                + ", radius=" + radius + "]";
    }
}
