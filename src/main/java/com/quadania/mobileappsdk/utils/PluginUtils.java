/*
 * Starts optional SDK plugins by reflection and builds a base map of app and device details.
 * doPlugin sends init to the CPU pool of ThreadUtils. init tries each plugin in its own try block,
 * so a missing class or a failed call is logged and the next plugin still runs. The order is the
 * data plugin (only when isOverseas() is false), then active, share, push, ad and record, and last
 * the baseData map is stored on the IZTLibBase instance. getInitSDKData reads the language tag
 * saved by LanguageUtils.selectLanguage.
 */
package com.quadania.mobileappsdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTBaseUtils;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTGiantTools;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.datasdk.data.GADCAppUnid;
import com.quadania.mobileappsdk.datasdk.data.GADCWifi;
import com.quadania.mobileappsdk.datasdk.internal.GADCPreferences;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.util.HashMap;
import java.util.Map;

public class PluginUtils {

    private PluginUtils() {
    }

    /**
     * Nothing is caught here, so a failed reflective call reaches the caller.
     */
    public static void callfunction(String className, String function, Object... args) {
        ReflectUtils.reflect(className).method(function, args);
    }

    /**
     * Runs init on a worker thread instead of the calling thread; the anonymous task keeps
     * context, gid and isLandscape.
     */
    public static void doPlugin(final Context context, final String gid, final boolean isLandscape) {
        ThreadUtils.SimpleTask<Void> task = new ThreadUtils.SimpleTask<Void>() {
            @Override
            public Void doInBackground() {
                PluginUtils.init(context, gid, isLandscape);
                return null;
            }

            @Override
            public void onSuccess(Void result) {
                cancel();
                GiantSDKLog.getInstance().d("doPlugin onSuccess");
            }
        };
        ThreadUtils.executeByCpu(task);
    }

    /**
     * If any step throws, the filling stops but the entries already put are kept, so the map
     * returned is never null but may be only partly filled.
     */
    public static Map<String, Object> getInitSDKData() {
        Map<String, Object> map = new HashMap<>();
        try {
            Context context = IZTLibBase.getInstance().getContext();
            PackageInfo packInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            String app_ver_name = packInfo.versionName;
            map.put("app_ver_name", app_ver_name);
            GADCWifi gadcWifi = new GADCWifi(context);
            map.put("net_type", gadcWifi.getCurrentNetType());
            map.put("sdk_version", "2.7.4");
            map.put("b_version_os", "" + Build.VERSION.SDK_INT);
            map.put("os", "android");
            map.put("channelid", "" + IZTLibBase.getInstance().getPlatform());
            String app_Unid = GADCAppUnid.handleStorageAppUnid(context);
            map.put("appunid", app_Unid);
            String language = ZTSharedPrefs
                    .getString(context,
                            ZTConsts.SharePreferenceParams.EVVENIA_BASE_LANGUAGE);
            // Holds the tag last saved by selectLanguage, which may differ from the system locale.
            map.put("SysLanguage", language);
            String adid = GADCPreferences.getAdId(context);
            // When the stored ad id is empty, the config.ad_id value from the user info map is
            // used instead.
            map.put("adid", adid.isEmpty() ? IZTLibBase.getUserInfo().get("config.ad_id") : adid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * Plugin classes are found only by name at run time, so each missing plugin costs a logged
     * message and nothing more.
     */
    public static void init(Context context, String gid, boolean isLandscape) {
        try {
            if (!ZTGiantTools.isOverseas()) {
                // The data plugin is started only when isOverseas() is false.
                ZTBaseUtils.initDataPlugin(context,gid);
            }
        } catch (Exception e) {
            GiantSDKLog.getInstance().v("You Don't Have Data's Plugin" + e.getMessage());
        }
        try {
            ReflectUtils.reflect("com.quadania.mobileappsdk.activeplugin.ZTActive")
                    .method("getInstance")
                    .method("initWithGameId", IZTLibBase.getInstance().getContext(), gid, isLandscape);
            Log.d(IZTLibBase.TAG, "PluginUtils:active init");
        } catch (Exception e) {
            GiantSDKLog.getInstance().v(IZTLibBase.TAG, "You Don't Have Active's Plugin" + e.getMessage());
        }
        try {
            ReflectUtils.reflect("com.evvenia.gup.sharesdk.MShareSDK").method("initSdk", IZTLibBase.getInstance().getContext());
            Log.d(IZTLibBase.TAG, "PluginUtils:share init");
        } catch (Exception e) {
            GiantSDKLog.getInstance().v(IZTLibBase.TAG, "You Don't Have Share's Plugin " + e.getMessage());
        }
        try {
            // Integer.valueOf throws on a gid or platform that is not a number; this block catches
            // Throwable, so that case and class-loading errors are logged as well.
            ReflectUtils.reflect("com.quadania.mobileappsdk.xgplugin.XGPush")
                    .method("getInstance")
                    .method("registerPush", Integer.valueOf(gid),
                            Integer.valueOf(IZTLibBase.getInstance().getPlatform()));
            Log.d(IZTLibBase.TAG, "PluginUtils:push init");
        } catch (Throwable e) {
            GiantSDKLog.getInstance().v(IZTLibBase.TAG, "You Don't Have Push's Plugin:" + e.getMessage());
        }
        try {
            ReflectUtils.reflect("com.quadania.mobileappsdk.adplugin.api.GiantAdApi")
                    .method("getInstance")
                    .method("init");
            Log.d(IZTLibBase.TAG, "PluginUtils:ad init");
        } catch (Exception e) {
            GiantSDKLog.getInstance().v("You Don't Have Ad's Plugin:" + e.getMessage());
        }
        try {
            ReflectUtils.reflect("com.quadania.mobileappsdk.record.ScreenRecord").method("ScreenRecordInit");
            Log.d(IZTLibBase.TAG, "PluginUtils:record init");
        } catch (Exception e) {
            GiantSDKLog.getInstance().v("You Don't Have record's Plugin:" + e.getMessage());
        }

        try {
            // Set last, after the plugins have been started, and replaces any earlier baseData.
            IZTLibBase.getInstance().baseData = getInitSDKData();
            Log.d(IZTLibBase.TAG, "baseData= " + IZTLibBase.getInstance().baseData.toString());
        } catch (Exception e) {
            GiantSDKLog.getInstance().v("baseData :" + e.getMessage());
        }
    }
}
