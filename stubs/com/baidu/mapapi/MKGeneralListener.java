/* Stand-in for the Baidu map SDK (outside code that can't be had here): the general
 * network/permission callback handed to BMapManager.init. This stand-in never calls it. */
package com.baidu.mapapi;

public interface MKGeneralListener {

    void onGetNetworkState(int iError);

    void onGetPermissionState(int iError);
}
