package com.ixnevex.cxeeditor.iface;

/**
 * Supplies the current location and a reverse-geocoded address; latitude always comes before
 * longitude.
 */
public interface CXEBaiduMapListener {
    /**
     * 得到当前经纬度信息
     * @return 经纬度信息
     */
    CXELocationInfo getLattitudeAndLongitude();

    /**
     * 根据经纬度获得地址信息
     * @param latitude 纬度
     * @param longitude 经度
     * @return 为空表示没有获取到或者出错
     */
    String getThisAddress(double latitude, double longitude);
}
