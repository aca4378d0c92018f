/* Stand-in for the Baidu location SDK (outside code that can't be had here). It hands on to
 * Android's own LocationManager: start() requests updates from the network provider and, when the
 * option has setOpenGps(true), from the GPS provider as well (the SDK's own default mode combines
 * both), at the option's scan span; every fix the
 * platform delivers (on a host, e.g. one simulated through Robolectric's ShadowLocationManager)
 * reaches the registered BDLocationListeners as a BDLocation (type 61 for GPS, 161 for network).
 * requestLocation() re-delivers the provider's last known fix, if any. No network service is
 * called. */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static final String TAG = "LocationClient";

    private final Context context;
    private final LocationManager locationManager;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private Handler handler;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            dispatch(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /** Takes effect at the next start(); restarts updates when already started. */
    public void setLocOption(LocationClientOption option) {
        this.option = option != null ? option : new LocationClientOption();
        if (started) {
            removeUpdates();
            requestUpdates();
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        requestUpdates();
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        removeUpdates();
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Asks for a fix now: the provider's last known location, if there is one, is delivered
     * asynchronously to the listeners. Returns 0 when the request was taken, 1 when the client
     * is not started.
     */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        final Location last = lastKnown();
        if (last != null) {
            handler().post(new Runnable() {
                @Override
                public void run() {
                    if (started) {
                        dispatch(last);
                    }
                }
            });
        }
        return 0;
    }

    private String provider() {
        return option.isOpenGps() ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
    }

    private Handler handler() {
        if (handler == null) {
            Looper looper = Looper.myLooper();
            handler = new Handler(looper != null ? looper : context.getMainLooper());
        }
        return handler;
    }

    private void requestUpdates() {
        if (locationManager == null) {
            Log.w(TAG, "no LocationManager");
            return;
        }
        String[] providers = option.isOpenGps()
                ? new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }
                : new String[] { LocationManager.NETWORK_PROVIDER };
        for (String provider : providers) {
            try {
                long span = Math.max(0, option.getScanSpan());
                locationManager.requestLocationUpdates(provider, span, 0f, platformListener,
                        handler().getLooper());
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "provider unavailable: " + provider, e);
            } catch (SecurityException e) {
                Log.w(TAG, "location permission missing", e);
            }
        }
    }

    private void removeUpdates() {
        if (locationManager != null) {
            locationManager.removeUpdates(platformListener);
        }
    }

    private Location lastKnown() {
        if (locationManager == null) {
            return null;
        }
        try {
            return locationManager.getLastKnownLocation(provider());
        } catch (IllegalArgumentException e) {
            return null;
        } catch (SecurityException e) {
            return null;
        }
    }

    private void dispatch(Location location) {
        if (location == null) {
            return;
        }
        BDLocation bdLocation = new BDLocation(location);
        // Copy: a listener may unregister itself or stop the client while being called.
        for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
            l.onReceiveLocation(bdLocation);
        }
    }
}
