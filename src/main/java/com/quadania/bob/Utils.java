/*
 * Formats an AMap location result as a multi-line Chinese text report and declares message codes
 * for starting, finishing and stopping location.
 */
package com.quadania.bob;

import com.amap.api.location.AMapLocation;

public class Utils {

    /**
     * 开始定位
     */
    public static final int MSG_LOCATION_START = 0;
    /**
     * 定位完成
     */
    public static final int MSG_LOCATION_FINISH = 1;
    /**
     * 停止定位
     */
    public static final int MSG_LOCATION_STOP= 2;

    /**
     * 根据定位结果返回定位信息的字符串
     * @param location
     * @return 定位信息字符串，location为null时返回null
     */
    public synchronized static String getLocationStr(AMapLocation location){
        if(null == location){
            return null;
        }
        StringBuffer sb = new StringBuffer();
        //errCode等于0代表定位成功，其他的为定位失败
        if(location.getErrorCode() == 0){
            sb.append("定位成功" + "\n");
            //定位结果来源，如网络定位结果
            sb.append("定位类型: " + location.getLocationType() + "\n");
            sb.append("经    度    : " + location.getLongitude() + "\n");
            sb.append("纬    度    : " + location.getLatitude() + "\n");
            sb.append("精    度    : " + location.getAccuracy() + "米" + "\n");
            sb.append("提供者    : " + location.getProvider() + "\n");

            // The case-insensitive compare sends both "GPS" and "gps" to this branch; a null
            // provider would throw a NullPointerException here.
            if (location.getProvider().equalsIgnoreCase("gps")) {
                // 以下信息只有提供者是GPS时才会有
                sb.append("速    度    : " + location.getSpeed() + "米/秒" + "\n");
                sb.append("角    度    : " + location.getBearing() + "\n");
                // 获取当前提供定位服务的卫星个数
                sb.append("星    数    : " + location.getExtras().getInt("satellites", 0) + "\n");
            } else {
                // 提供者是GPS时是没有以下信息的
                sb.append("国    家    : " + location.getCountry() + "\n");
                sb.append("省            : " + location.getProvince() + "\n");
                sb.append("市            : " + location.getCity() + "\n");
                sb.append("区            : " + location.getDistrict() + "\n");
                sb.append("地    址    : " + location.getAddress() + "\n");
            }
        } else {
            //定位失败
            sb.append("定位为失败" + "\n");
            sb.append("错误码:" + location.getErrorCode() + "\n");
            sb.append("错误信息:" + location.getErrorInfo() + "\n");
            sb.append("错误描述:" + location.getLocationDetail() + "\n");
        }
        return sb.toString();
    }
}
