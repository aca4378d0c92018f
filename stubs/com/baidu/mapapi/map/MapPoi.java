/* Stand-in for the Baidu map SDK (outside code that can't be had here): a point of interest
 * passed to MKMapViewListener.onClickMapPoi. This stand-in never produces one. */
package com.baidu.mapapi.map;

public class MapPoi {
}
