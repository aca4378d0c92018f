/*
 * Computes the great-circle distance in metres between two BDLocation points, using the haversine
 * formula on a sphere of radius 6378137 m.
 */
package com.belrevex.magic.util;

import com.baidu.location.BDLocation;

public class MapUtil
{
    /***
     * 为baidu地图求经纬度的距离
     * @param fromLocation 起点位置
     * @param toLocation 终点位置
     * @return 米数
     */
    public static double getDistance(BDLocation fromLocation, BDLocation toLocation){
       double EARTH_RADIUS = 6378137;
       double radLat1 = (fromLocation.getLatitude() * Math.PI / 180.0);
       double radLat2 = (toLocation.getLatitude() * Math.PI / 180.0);
       double a = radLat1 - radLat2;
       double b = (fromLocation.getLongitude() - toLocation.getLongitude()) * Math.PI / 180.0;
       double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                      + Math.cos(radLat1) * Math.cos(radLat2)
                      * Math.pow(Math.sin(b / 2), 2)));
       // Angle times radius gives metres, rounded to four decimals. One degree of latitude is
       // about 0.017453 rad, giving 111319.4908 m.
       s = (double)Math.round(s* EARTH_RADIUS * 10000 )/10000;
       return s;
   }

}
