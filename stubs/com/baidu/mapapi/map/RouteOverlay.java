/* Stand-in for the Baidu map SDK (outside code that can't be had here): a layer showing one
 * route with start/end markers. animateTo() centres the map on the route's start. Nothing is
 * drawn. */
package com.baidu.mapapi.map;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.search.MKRoute;

public class RouteOverlay extends Overlay {

    private final Activity activity;
    private final MapView mapView;
    private MKRoute route;
    private Drawable startMarker;

    public RouteOverlay(Activity activity, MapView mapView) {
        this.activity = activity;
        this.mapView = mapView;
    }

    public void setData(MKRoute route) {
        this.route = route;
    }

    public MKRoute getRoute() {
        return route;
    }

    public void setStMarker(Drawable marker) {
        this.startMarker = marker;
    }

    public Drawable getStMarker() {
        return startMarker;
    }

    public void setEnMarker(Drawable marker) {
    }

    /** Moves the map centre to the route's start point, if there is a route. */
    public void animateTo() {
        if (route != null && route.getStart() != null && mapView != null) {
            mapView.getController().animateTo(route.getStart());
        }
    }
}
