/* Stand-in for the Baidu map SDK (outside code that can't be had here): the "my location"
 * layer. It keeps its data and compass flag; nothing is drawn. */
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {

    private final MapView mapView;
    private LocationData data;
    private boolean compassEnabled;

    public MyLocationOverlay(MapView mapView) {
        this.mapView = mapView;
    }

    public void setData(LocationData data) {
        this.data = data;
    }

    public LocationData getMyLocation() {
        return data;
    }

    public void enableCompass() {
        compassEnabled = true;
    }

    public boolean isCompassEnable() {
        return compassEnabled;
    }
}
