/* Stand-in for the Baidu map SDK (outside code that can't be had here): moves and zooms a
 * MapView. Centre and zoom are only kept in fields (no tiles are drawn). */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

    private final MapView mapView;
    private GeoPoint center;
    private float zoom = 12f;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    /** Zoom level, clamped to 3..19 like the SDK's v2 range. */
    public float setZoom(float level) {
        zoom = Math.max(3f, Math.min(19f, level));
        return zoom;
    }

    public void enableClick(boolean enable) {
    }

    public void setCenter(GeoPoint point) {
        center = point;
    }

    /** Centres on the point at once and reports the finished animation to the map listener. */
    public void animateTo(GeoPoint point) {
        center = point;
        mapView.onAnimationFinished();
    }

    GeoPoint getCenter() {
        return center;
    }

    float getZoom() {
        return zoom;
    }
}
