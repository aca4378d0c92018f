/* Stand-in for the Baidu map SDK (outside code that can't be had here): a pop-up bubble layer.
 * It only tracks whether it is shown. */
package com.baidu.mapapi.map;

public class PopupOverlay extends Overlay {

    private final MapView mapView;
    private boolean shown;

    public PopupOverlay(MapView mapView) {
        this.mapView = mapView;
    }

    public void hidePop() {
        shown = false;
    }

    public boolean isShown() {
        return shown;
    }
}
