/* Stand-in for the Baidu map SDK (outside code that can't be had here): a pop-up bubble layer.
 * The app only hides it; no bubble is drawn, so there is nothing to hide. */
package com.baidu.mapapi.map;

public class PopupOverlay extends Overlay {

    public void hidePop() {
    }
}
