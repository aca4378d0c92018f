/* Stand-in for the Baidu location SDK (outside code that can't be had here): the callback that
 * LocationClient calls with each fix. Written from the app's own callers. */
package com.baidu.location;

public interface BDLocationListener {

    /** Called on the client's looper with each new fix. */
    void onReceiveLocation(BDLocation location);

    /** Point-of-interest results; this stand-in never produces any. */
    void onReceivePoi(BDLocation poiLocation);
}
