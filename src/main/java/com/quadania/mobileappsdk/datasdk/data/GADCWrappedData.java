/*
 * A lazily created singleton that owns one collector of each kind and merges their build() maps
 * into fresh GADCHashMap results. buildAllData and buildSimpleData also load optional collectors
 * by class name through ReflectUtils, so if one is absent only a log line is written. Because
 * later putAll calls overwrite earlier keys, the merge order decides which collector's value wins
 * for a shared key. The getters expose the same collector instances to callers.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;
import com.quadania.mobileappsdk.datasdk.internal.ReflectUtils;

import java.util.HashMap;
import java.util.Map;

public class GADCWrappedData {
  private Context mContext;
  private GADCApp gadcApp;
  private GADCBasicInfo gadcBasicInfo;
  private GADCBuild gadcBuild;
  private GADCCamera gadcCamera;
  private GADCCpu gadcCpu;
  private GADCScreen gadcScreen;
  private GADCSim gadcSim;
  private GADCStorage gadcStorage;
  private GADCWifi gadcWifi;

  private GADCSDKModule gadcsdkModule;

  /**
   * Created on the first instance() call and kept for the life of the process, along with the
   * context it was given.
   */
  private static GADCWrappedData wrappedData = null;

  private GADCWrappedData(Context context) {
    this.mContext = context;
    this.gadcApp = new GADCApp(mContext);
    this.gadcBuild = new GADCBuild(mContext);
    this.gadcCamera = new GADCCamera(mContext);
    this.gadcScreen = new GADCScreen(mContext);
    this.gadcSim = new GADCSim(mContext);
    this.gadcStorage = new GADCStorage(mContext, mContext.getPackageName());
    this.gadcWifi = new GADCWifi(mContext);
    this.gadcBasicInfo = new GADCBasicInfo(mContext);
    this.gadcCpu = new GADCCpu(mContext);
    this.gadcsdkModule = new GADCSDKModule(mContext);
  }

  /**
   * Only the first call's context is used; context arguments on later calls are ignored.
   */
  public static GADCWrappedData instance(Context context) {
    if (wrappedData == null) {
      wrappedData = new GADCWrappedData(context);
    }
    return wrappedData;
  }

  /**
   * Any Throwable, such as a missing class or a failure inside build, leaves the returned map
   * empty.
   */
  public Map<String, Object> appInstalledData() {
    final Map<String, Object> appData = new GADCHashMap();
    try {
      ReflectUtils installedAppList = ReflectUtils.reflect("com.quadania.mobileappsdk.datasdk.data.GADCInstalledAppList");
      GADCHashMap installedApp = installedAppList.newInstance(mContext).method("build").get();
      appData.putAll(installedApp);
    } catch (Throwable t) {
      Log.d("GiantSdkDC", "GADCSDKApi:GADCWrappedData-no GADCInstalledAppList func");
    }
    return appData;
  }

  /**
   * Merge order is basic info, then base station, then the eight local collectors, then MSA.
   */
  public Map<String, Object> buildAllData() {
    final Map<String, Object> appData = new GADCHashMap();
    appData.putAll(gadcBasicInfo.build());
    // Only Exception is caught here, so an Error raised while loading or building the class
    // propagates out of the method.
    try {

      ReflectUtils gadcBaseStation = ReflectUtils.reflect("com.quadania.mobileappsdk.datasdk.data.GADCBaseStation");
      GADCHashMap baseStationMap = gadcBaseStation.newInstance(mContext).method("build").get();
      appData.putAll(baseStationMap);
    } catch (Exception e) {
      Log.d("GiantSdkDC", "GADCSDKApi:GADCWrappedData-no station func");
    }
    // One try covers all eight collectors, so a throw in one skips every later collector but keeps
    // whatever was already merged.
    try {
      appData.putAll(gadcApp.build());
      appData.putAll(gadcBuild.build());
      appData.putAll(gadcScreen.build());
      appData.putAll(gadcWifi.build());
      appData.putAll(gadcCpu.build());
      appData.putAll(gadcSim.build());
      appData.putAll(gadcCamera.build());
      appData.putAll(gadcStorage.build());
    } catch (Throwable t) {
    }
    try {
      ReflectUtils gadcBaseMsa = ReflectUtils.reflect("com.quadania.mobileappsdk.datasdk.data.GADCBaseMsa");
      GADCHashMap msaMap = gadcBaseMsa.newInstance(mContext).method("build").get();
      appData.putAll(msaMap);
    } catch (Exception e) {
      Log.d("GiantSdkDC", "GADCSDKApi:GADCWrappedData-no Msa func");
    }
    return appData;
  }

  public Map<String, Object> buildSdkModuleData() {
    final Map<String, Object> appData = new GADCHashMap();
    // The collector's map is copied first, so the result does not change when the collector later
    // refills its own map.
    appData.putAll(new HashMap<String, Object>(gadcsdkModule.build()));
    return appData;
  }

  /**
   * Each group is guarded separately, so one failing value does not drop the groups before or
   * after it.
   */
  public Map<String, Object> buildSimpleData() {
    final Map<String, Object> appData = new GADCHashMap();
    appData.putAll(gadcBasicInfo.build());
    appData.putAll(gadcApp.build());
    try {
      appData.put("imei", GADCAppUnid.imei(mContext));
    } catch (Throwable t) {
    }
    try {
      appData.put("mac", GADCAppUnid.getMac(mContext));
    } catch (Throwable t) {
    }
    // These five puts share one try, so a failure drops the remaining keys of this block; "os" is
    // always 2.
    try {
      appData.put("os", 2);
      appData.put("android_id", gadcBuild.getAndroidId());
      appData.put("b_version_os", Build.VERSION.SDK_INT + "");
      appData.put("inner_ip", gadcWifi.getIp());
      appData.put("net_type", gadcWifi.getCurrentNetType());
    } catch (Throwable t) {
      t.printStackTrace();
    }
    try {
      WifiManager wifiManager = (WifiManager) mContext.getApplicationContext()
        .getSystemService(Context.WIFI_SERVICE);
      if (wifiManager != null) {

        WifiInfo info = wifiManager.getConnectionInfo();
        if (info != null) {
          // Unlike GADCWifi.build there is no null check on the SSID; a null SSID throws inside
          // the try, so neither ssid nor bssid is added.
          appData.put("ssid", info.getSSID().replaceAll("\"", ""));
          appData.put("bssid", info.getBSSID());
        }
      }
    } catch (Throwable t) {
    }

    // These optional collectors are loaded as in buildAllData and are merged last, so their keys
    // override earlier ones.
    try {
      ReflectUtils gadcBaseStation = ReflectUtils.reflect("com.quadania.mobileappsdk.datasdk.data.GADCBaseStation");
      GADCHashMap baseStationMap = gadcBaseStation.newInstance(mContext).method("build").get();
      appData.putAll(baseStationMap);
    } catch (Exception e) {
      Log.d("GiantSdkDC", "GADCSDKApi:GADCWrappedData-no station func");
    }

    try {
      ReflectUtils gadcBaseMsa = ReflectUtils.reflect("com.quadania.mobileappsdk.datasdk.data.GADCBaseMsa");
      GADCHashMap msaMap = gadcBaseMsa.newInstance(mContext).method("build").get();
      appData.putAll(msaMap);
    } catch (Exception e) {
      Log.d("GiantSdkDC", "GADCSDKApi:GADCWrappedData-no Msa func");
    }
    return appData;
  }

  /**
   * The getters return the collectors owned by the singleton, so state such as GADCWifi's cached
   * IPv6 string is shared with buildAllData.
   */
  public GADCApp getGadcApp() {
    return gadcApp;
  }

  public GADCBasicInfo getGadcBasicInfo() {
    return gadcBasicInfo;
  }

  public GADCBuild getGadcBuild() {
    return gadcBuild;
  }

  public GADCCamera getGadcCamera() {
    return gadcCamera;
  }

  public GADCCpu getGadcCpu() {
    return gadcCpu;
  }

  public GADCScreen getGadcScreen() {
    return gadcScreen;
  }

  public GADCSim getGadcSim() {
    return gadcSim;
  }

  public GADCStorage getGadcStorage() {
    return gadcStorage;
  }

  public GADCWifi getGadcWifi() {
    return gadcWifi;
  }
}
