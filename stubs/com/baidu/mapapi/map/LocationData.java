/* Stand-in for the Baidu map SDK (outside code that can't be had here): the data shown by a
 * MyLocationOverlay. */
package com.baidu.mapapi.map;

public class LocationData {

    public double latitude;
    public double longitude;
    /** Accuracy radius in metres; 0 hides the accuracy circle. */
    public float accuracy;
    /** Heading in degrees. */
    public float direction;

    public LocationData() {
    }
}
