/*
 * Bound service that reads the device position from a location client and records a GPS route into
 * the shared application data. Binding builds the client with GPS-first priority, bd09ll
 * coordinates and a 1000 ms scan span, then starts it; unbinding unregisters, stops and drops it.
 * Each GPS fix that differs from the last kept fix is added to the route, its distance from that
 * fix is added to the total, and a LOCATION broadcast is sent. Non-GPS fixes are only logged.
 * onBind returns null, so clients get no binder interface.
 */
package com.belrevex.magic.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belrevex.magic.ApplicationData;
import com.belrevex.magic.MainApplication;
import com.belrevex.magic.util.MapUtil;

public class LocationService extends Service implements BDLocationListener {

	private static final String TAG = "LocationService";

	LocationClient mLocClient;
	/**
	 * Last kept GPS fix, used both for the duplicate check and as the start of each distance
	 * segment. onUnbind does not clear it, so it carries over to the next bind.
	 */
	BDLocation lastLocation;
	private Intent intent;

	public LocationService() {
		// One intent is built here and reused for every broadcast.
		intent = new Intent("com.belrevex.magic.action.LOCATION");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		return START_NOT_STICKY;		//服务被异常kill掉之后，不会自动重新创建服务
	}

	@Override
	public IBinder onBind(Intent intent) {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setPriority(LocationClientOption.GpsFirst);
		option.setCoorType("bd09ll");
		// Asks for a new fix every 1000 ms, so onReceiveLocation can run about once a second while
		// bound.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(this);
			mLocClient.stop();
			mLocClient = null;
		}
		return super.onUnbind(intent);
	}

	private boolean isSame(BDLocation location, BDLocation lastLocation) {
		return location.getLatitude() == lastLocation.getLatitude()
				&& location.getLongitude() == lastLocation.getLongitude();
	}

	@Override
	public void onReceivePoi(BDLocation location) {
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {

			if (location.getLocType() != BDLocation.TypeGpsLocation) {
				Log.e(TAG, "location.getLocType()   " + location.getLocType());
			} else {
				ApplicationData data = MainApplication.getInstance().getAppData();

				// The first GPS fix starts the route with no distance added and no broadcast.
				if (lastLocation == null) {
					lastLocation = location;
					data.addLocation(location);
				} else {
					// Latitude and longitude must match exactly to count as the same. A device
					// standing still at identical coordinates adds no zero-length segments and
					// sends no broadcast.
					if(!isSame(lastLocation, location)){
						data.addLocation(location);
						double distance = MapUtil.getDistance(lastLocation, location);
						data.addDistance(distance);
						lastLocation = location;
						sendBroadcast(intent);
					}
				}
			}
		}
	}
}
