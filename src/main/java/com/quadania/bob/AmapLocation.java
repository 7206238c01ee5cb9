/*
 * Connects the AMap location and POI search SDKs to Unity by taking one high-accuracy location fix
 * and reporting it to the Unity object "Main Camera". Init must run first: it sets both privacy
 * flags, creates the client, registers this object as listener and applies the options. GetGPS
 * starts a fix that is only reported to Unity. GetPoiSearch also sets the locating flag, so
 * onLocationChanged goes on to run a 2000 m keyword search around the fix. onPoiSearched appends
 * that page's results to resultText, which onLocationChanged cleared, and sends the joined string
 * back. Empty or failed searches show toasts instead.
 */
package com.quadania.bob;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.unity3d.player.UnityPlayer;

import java.util.List;

/***
 * 高德定位
 */
public class AmapLocation
        implements AMapLocationListener,
        PoiSearch.OnPoiSearchListener {
    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;

    //判断是否需要再次开始定位
    private boolean retryGps = false;

    //是否在定位中
    private boolean locating = false;

    private String keyword;   //当前搜索的关键字

    private LatLonPoint searchPoint = null;   //周边搜索中心点

    /**
     * Built in two steps across callbacks. onLocationChanged clears it and may add the province
     * prefix, then onPoiSearched appends the POI entries.
     */
    private String resultText = "";     //缓存消息

    private Context context;   //当前上下文信息

    private int pageNum;    //当前页码

    private int pageSize;   //每页的数量

    private PoiResult poiResult; // poi返回的结果

    private PoiSearch.Query poiQuery;// Poi查询条件类

    private PoiSearch poiSearch;// POI搜索

    private List<PoiItem> poiItems;// poi数据

    //定位参数
    public AMapLocationClientOption mLocationOption = null;

    private void configureLocationOption() {
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //获取一次定位结果
        mLocationOption.setOnceLocation(true);

        // If the client constructor in Init threw, the client is null and the option is only kept
        // in mLocationOption.
        if (mLocationClient != null) {
            //给定位客户端对象设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
        }
    }

    private void showGpsSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("GPS设置");
        builder.setMessage("请在手机设置中开启定位服务以看到附近位置");
        builder.setNegativeButton("取消", null);
        // The retry button is offered only when retryGps is false. Its click sends RefreshGPS to
        // Unity with retryGps read at click time.
        if (!retryGps){
            builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UnityPlayer.UnitySendMessage("Main Camera","RefreshGPS", String.valueOf(retryGps));
                }
            });
        }
        builder.show();
    }

    private void startOnceLocation() {
        // Setting locating makes the next successful fix trigger the POI search in
        // onLocationChanged.
        locating = true;
        if (mLocationClient != null) mLocationClient.startLocation();
    }

    //重试标志位
    public void GetGPS(int isRetry) {
        //重试为1，设置标志为true
        retryGps = isRetry == 1 ;
        // With locating cleared, the resulting fix is reported through SetGPS and no nearby search
        // follows.
        locating = false;
        if (mLocationClient != null) mLocationClient.startLocation();
    }

    //周边搜索
    public void GetPoiSearch(int pageNum, int pageSize, String keyword) {
        this.pageNum = pageNum -1;    //获得页面为从0开始，而传入是从1开始
        this.pageSize = pageSize;
        this.keyword = keyword;
        startOnceLocation();
    }

    //高德地图初始化
    public void Init(Context context) {
        this.context = context;
        // Both privacy flags are set before the client is created. If creation throws, the
        // exception is dropped, mLocationClient stays null and every later startLocation call is
        // skipped.
        AMapLocationClient.updatePrivacyShow(context,true,true);
        AMapLocationClient.updatePrivacyAgree(this.context,true);
        try {
            //初始化定位
            this.mLocationClient = new AMapLocationClient(this.context);
            //设置定位回调监听
            this.mLocationClient.setLocationListener(this);
        } catch (Exception e) {
        }
        //初始化AMapLocationClientOption对象
        configureLocationOption();
    }

    public void ToastShow(String msg){
        Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
    }

    /**
     * After this, GetGPS and GetPoiSearch start nothing until Init runs again, because both check
     * mLocationClient for null.
     */
    public void onDestroy() {
        if (this.mLocationClient != null) {
            //销毁定位客户端
            this.mLocationClient.onDestroy();
            mLocationClient = null;
        }
        mLocationClient = null;
    }

    //回调
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                // Ten fields are joined by "|" in a fixed order: type, latitude, longitude,
                // country, province, city, city code, district, street, ad code. The Unity side
                // must split them in that order, and a null string field appears as "null".
                String ans = "" + amapLocation.getLocationType();
                ans += ("|" + amapLocation.getLatitude());//获取纬度
                ans += ("|" + amapLocation.getLongitude());//获取经度
                ans += ("|" + amapLocation.getCountry());//国家信息
                ans += ("|" + amapLocation.getProvince());//省信息
                ans += ("|" + amapLocation.getCity());//城市信息
                ans += ("|" + amapLocation.getCityCode());//城市编码
                ans += ("|" + amapLocation.getDistrict());//城区信息
                ans += ("|" + amapLocation.getStreet());//街道信息
                ans += ("|" + amapLocation.getAdCode());//地区编码

                try {
                    UnityPlayer.UnitySendMessage("Main Camera", "SetGPS", ans);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("amapLocation ",ans);


                if (locating) {
                    //周边搜索
                    //计数重置
                    resultText = "";
                    //第一页时在结果前加上省份
                    if (pageNum == 0) {
                        // pageNum was shifted to zero-based, so only a request for page 1 gets the
                        // "province*|" prefix ahead of its results.
                        resultText += amapLocation.getProvince() + "*|";
                    }
                    //获得查询的地点
                    searchPoint = new LatLonPoint(amapLocation.getLatitude(),amapLocation.getLongitude());
                    onPoiSearch();
                }
            } else {
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
                // The settings dialog appears only for a pending search or a retry, but
                // GetGPSError is sent on every failed fix.
                if (locating || retryGps){
                    showGpsSettingsDialog();
                }
                try {
                    UnityPlayer.UnitySendMessage("Main Camera", "GetGPSError", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Runs after every callback, successful, failed or null, so the client does not keep
        // locating.
        if (this.mLocationClient != null) {
            this.mLocationClient.stopLocation();
        }
    }

    /**
     * 初始化查询条件
     */
    public void onPoiSearch() {
        if (poiQuery != null) {
            poiQuery = null;
        }
        if (poiSearch != null) {
            poiSearch = null;
        }
        // Each call builds a fresh query from the keyword, pageSize and zero-based pageNum stored
        // by GetPoiSearch.
        poiQuery = new PoiSearch.Query("", keyword, "");
        poiQuery.setPageSize(pageSize);
        poiQuery.setPageNum(pageNum);

        // Without a center point nothing is searched, so no result message or toast follows.
        // Exceptions during setup are dropped the same way.
        if (searchPoint != null) {
            try {
                poiSearch = new PoiSearch(context, poiQuery);
                poiSearch.setOnPoiSearchListener(this);
                // 设置圆形周边搜索范围
                poiSearch.setBound(new PoiSearch.SearchBound(searchPoint, 2000, true));
                poiSearch.searchPOIAsyn();// 异步搜索
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem item, int code) {
    }

    /**
     * POI信息查询回调方法
     */
    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        // 1000 is the only code treated as success. 27 and 32 get their own toasts, and any other
        // code is shown raw.
        if (rcode == 1000) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                poiResult = result;
                poiItems = poiResult.getPois();// 取得当前页的poiitem数据
                List<SuggestionCity> suggestionCities = poiResult
                        .getSearchSuggestionCitys();// 搜索建议城市

                // Each POI adds "title*snippet|" and the final "|" is then cut. Two results on
                // page 1 give "Province*|A*x|B*y", and on later pages "A*x|B*y".
                if (poiItems != null && poiItems.size() > 0) {
                    for (int i = 0; i < poiItems.size(); i++) {
                        resultText += poiItems.get(i).getTitle() + "*" + poiItems.get(i).getSnippet() + "|";
                    }
                    if (resultText.length() != 0) {
                        resultText = resultText.substring(0, resultText.length() - 1);
                    }
                    Log.d("result", resultText);
                    //打印并发送结果
                    UnityPlayer.UnitySendMessage("Main Camera", "SetPoiSearch", resultText);
                } else if (suggestionCities == null
                        || suggestionCities.size() <= 0) {
                    ToastShow("没有结果");
                }
            } else {
                ToastShow("没有结果");
            }
        } else {
            if (rcode == 27) {
                ToastShow("网络状况不好");
            } else if (rcode == 32) {
                ToastShow("错误的授权");
            } else {
                ToastShow("错误码: " + rcode);
            }
        }
        // Cleared after every callback so the next onPoiSearch starts from new objects.
        poiQuery = null;
        poiSearch = null;
    }
}
