/* Stand-in for the Baidu map SDK (outside code that can't be had here). The real view renders
 * map tiles; this one is a plain FrameLayout that draws no map. It keeps its overlays in a list
 * and its controller's centre/zoom in fields, and getCurrentMap() hands a snapshot of the view
 * (whatever children it has) to the registered MKMapViewListener. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    private static final String KEY_LAT = "com.baidu.mapapi.map.MapView.lat";
    private static final String KEY_LNG = "com.baidu.mapapi.map.MapView.lng";
    private static final String KEY_ZOOM = "com.baidu.mapapi.map.MapView.zoom";

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MKMapViewListener mapViewListener;
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public void setBuiltInZoomControls(boolean on) {
    }

    /** Registers the event listener; the (blank) map counts as loaded straight away. */
    public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
        mapViewListener = listener;
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed && mapViewListener != null) {
                        mapViewListener.onMapLoadFinish();
                    }
                }
            });
        }
    }

    /** Re-reads the overlays; here it only invalidates the view. */
    public void refresh() {
        invalidate();
    }

    public GeoPoint getMapCenter() {
        return controller.getCenter();
    }

    /** Takes a snapshot of this view and passes it to onGetCurrentMap (asynchronously). */
    public boolean getCurrentMap() {
        if (mapViewListener == null || destroyed) {
            return false;
        }
        int w = Math.max(1, getWidth());
        int h = Math.max(1, getHeight());
        final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mapViewListener != null) {
                    mapViewListener.onGetCurrentMap(bitmap);
                }
            }
        });
        return true;
    }

    void onAnimationFinished() {
        if (mapViewListener != null && !destroyed) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mapViewListener != null) {
                        mapViewListener.onMapAnimationFinish();
                    }
                }
            });
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void destroy() {
        destroyed = true;
        overlays.clear();
        mapViewListener = null;
        handler.removeCallbacksAndMessages(null);
    }

    /** Saves the centre and zoom. */
    public void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            return;
        }
        GeoPoint c = controller.getCenter();
        if (c != null) {
            outState.putInt(KEY_LAT, c.getLatitudeE6());
            outState.putInt(KEY_LNG, c.getLongitudeE6());
        }
        outState.putFloat(KEY_ZOOM, controller.getZoom());
    }

    /** Restores what onSaveInstanceState(Bundle) saved. */
    public void onRestoreInstanceState(Bundle state) {
        if (state == null) {
            return;
        }
        if (state.containsKey(KEY_LAT) && state.containsKey(KEY_LNG)) {
            controller.setCenter(new GeoPoint(state.getInt(KEY_LAT), state.getInt(KEY_LNG)));
        }
        if (state.containsKey(KEY_ZOOM)) {
            controller.setZoom(state.getFloat(KEY_ZOOM));
        }
    }
}
