// Stand-in for the AMap location SDK's AMapLocationListener: the callback that receives each fix or failure.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
