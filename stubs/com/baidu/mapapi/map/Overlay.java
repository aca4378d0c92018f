/* Stand-in for the Baidu map SDK (outside code that can't be had here): base type of the
 * layers a MapView keeps in getOverlays(). Nothing is drawn. */
package com.baidu.mapapi.map;

public abstract class Overlay {
}
