/* Stand-in for the Baidu map SDK (outside code that can't be had here): map view events.
 * The stand-in MapView calls onGetCurrentMap after getCurrentMap(), onMapAnimationFinish after
 * MapController.animateTo, and onMapLoadFinish once after registration. */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public interface MKMapViewListener {

    void onClickMapPoi(MapPoi poi);

    void onGetCurrentMap(Bitmap bitmap);

    void onMapAnimationFinish();

    void onMapLoadFinish();

    void onMapMoveFinish();
}
