/* Stand-in for the Baidu map SDK (outside code that can't be had here): the "my location"
 * layer. Nothing is drawn, so its data and compass flag are dropped. */
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {

    private final MapView mapView;

    public MyLocationOverlay(MapView mapView) {
        this.mapView = mapView;
    }

    public void setData(LocationData data) {
    }

    public void enableCompass() {
    }
}
