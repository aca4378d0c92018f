/* Stand-in for the Baidu map SDK (outside code that can't be had here): a route made of
 * points. customizeRoute records the start and the points in between; no route
 * search service is used. */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKRoute {

    private GeoPoint start;
    private GeoPoint[] points = new GeoPoint[0];

    public MKRoute() {
    }

    public void customizeRoute(GeoPoint start, GeoPoint end, GeoPoint[] points) {
        this.start = start;
        this.points = points != null ? points.clone() : new GeoPoint[0];
    }

    public GeoPoint getStart() {
        return start;
    }

    /** The route's points, in order. */
    public GeoPoint[] getPoints() {
        return points.clone();
    }
}
