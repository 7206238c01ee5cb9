/*
 * Connects Android to a native runtime loaded from the cybrex library. The static initializer
 * exports app directories, install and update times and the library's resolved path as GG_
 * environment variables. It also stores the applet from HpLoader.loadAppletDex, calls
 * HpUtils.SetupLebianEnv, and loads the library last. An instance stores the application context,
 * forwards network events and game or login events to native methods, and static helpers check
 * permissions and start the applet.
 */
package com.quadania.hpsdk;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.system.Os;

import com.quadania.hpsdk.base.IHpSdkApplet;
import com.quadania.hpsdk.base.IHpSdkRt;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 * HPSDK api
 */
public class HpSdkRt implements IHpSdkRt {

    /**
     * Forwards ConnectivityManager events to native code: availability as state 1, loss as state
     * 0, and capability changes as the raw NetworkCapabilities. Each handler swallows every
     * Throwable, so a failing native call never reaches the system callback.
     */
    class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback
    {

        @Override
        public void onAvailable(Network network) {
            try {

                notifyNetworkState(1);
            }
            catch (Throwable e)
            {

            }
        }

        @Override
        public void onLost(Network network) {
            try {
                notifyNetworkState(0);
            }
            catch (Throwable e)
            {

            }
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities)
        {
            try {
                notifyNetworkChanged(networkCapabilities);
            }
            catch (Throwable e)
            {

            }
        }
    }

    /**
     * applet misc
     */
    private static IHpSdkApplet applet;



    static
    {
        // Resolved by reflection because no Context is available in a static initializer; when it
        // is null, environment setup and applet loading are skipped, but the library still loads.
        Application application = getCurrentApplication();
        if (application != null) {
            try {
                // One catch covers all five setenv calls, so a failure skips the variables after
                // it; overwrite is true, so any earlier values are replaced.
                Os.setenv("GG_DATA_DIR", application.getApplicationInfo().dataDir, true);
                Os.setenv("GG_LIB_DIR", application.getApplicationInfo().nativeLibraryDir, true);
                Os.setenv("GG_SRC_DIR", application.getApplicationInfo().sourceDir, true);
                PackageInfo pkgInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
                Os.setenv("GG_INSTALL_TIME", String.valueOf(pkgInfo.firstInstallTime), true);
                Os.setenv("GG_LAST_UPDATE_TIME", String.valueOf(pkgInfo.lastUpdateTime), true);
            }
            catch (Throwable ignored) {
                ignored.printStackTrace();
            }
            // A failed load leaves applet null, which makes appletStartup return false.
            try {
                // load applet dex lib
                applet = HpLoader.loadAppletDex(application);
            }
            catch (Throwable ignored) {
                ignored.printStackTrace();
            }
        }
        // Asks this class's loader where the cybrex library lives, through
        // BaseDexClassLoader.findLibrary invoked by reflection; if that fails, GG_LIBRT_PATH is
        // left unset.
        try{
            ClassLoader pathClassLoader = HpSdkRt.class.getClassLoader(); //获得加载本模块类的类加载器
            Class findLibraryClass = Class.forName("dalvik.system.BaseDexClassLoader"); //获得BaseDexClassLoader类
            Method findLibraryMethod = findLibraryClass.getDeclaredMethod("findLibrary", String.class); //获得findLibrary方法
            String path = (String)findLibraryMethod.invoke(pathClassLoader, "cybrex");
            Os.setenv("GG_LIBRT_PATH", path, true);
        }
        catch(Exception ignored)
        {

        }

        // setup lebian runtime env
        HpUtils.SetupLebianEnv();
        // Loaded last, so every variable set above is already in the process environment when the
        // library loads.
        System.loadLibrary("cybrex");
    }

    /**
     * Returns a PackageManager permission result for the current application, and also reports
     * DENIED when the matching app op is ignored.
     */
    public static int CheckPermission(String permissionName) {

        Context context = getCurrentApplication();
        if (context == null) {
            // With no application there is nothing to check, so the answer is DENIED.
            return PackageManager.PERMISSION_DENIED;
        }

        int permissionCheck = PackageManager.PERMISSION_DENIED;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permissionCheck = context.checkSelfPermission(permissionName);
            } else {
                permissionCheck = context.checkCallingOrSelfPermission(permissionName);
            }

            if (permissionCheck == PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

                // The op name comes from the permission's last dotted segment, so
                // android.permission.CAMERA gives android:camera. Any exception, such as one from
                // an op name checkOp does not know, is swallowed and leaves the GRANTED result in
                // place.
                String[] items = permissionName.split("\\.");
                String opString = "android:" + items[items.length - 1].toLowerCase();

                int op = appOps.checkOp(opString, android.os.Process.myUid(), context.getPackageName());
                // Only MODE_IGNORED downgrades the result; MODE_ERRORED and every other mode leave
                // it GRANTED.
                if (op == AppOpsManager.MODE_IGNORED) {
                    permissionCheck = PackageManager.PERMISSION_DENIED;
                }
            }
        } catch (Exception ignored) {
        }

        return permissionCheck;
    }


    private static Application getCurrentApplication()
    {
        Application app = null;
        try
        {
            // Reads the process's Application through ActivityThread.currentApplication by
            // reflection; if reflection fails, it prints the stack trace and returns null.
            app = (Application)Class.forName("android.app.ActivityThread")
                    .getDeclaredMethod("currentApplication")
                    .invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return app;
    }

    public static boolean appletStartup() {
        // Copied to a local, so the null check and the call use the same reference.
        IHpSdkApplet applet_ = applet;
        if (applet_ == null)
            return false;
        try {
            return applet_.startup();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static native void nativeAppletLoop(Object callback);
    public static native void nativeAppletSendResponse(int eid, int err, int resType, int size, byte[] data);
    public static native void nativeAppletPublishEvent(String eventName, byte[] eventData, int size);
    public static native void nativeAppletRegisterResource(String resourceName);

    /**
     * HPSDK Runtime
     */
    private Context context = null;
    private NetworkCallbackImpl networkCallback = new NetworkCallbackImpl();
    @Override
    public boolean initialize(Context context) {
        // The application context is stored before the Activity check, so GetAppCtx returns it
        // even when this call returns false.
        this.context = context.getApplicationContext();
        if (!(context instanceof Activity))
            return false;

        WeakReference<Activity> activityRef = new WeakReference<>((Activity) context);

        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);

        NetworkRequest request = builder.build();

        ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connMgr.registerNetworkCallback(request, networkCallback);

        // Native initialization receives the original Activity, not the application context.
        return nativeInitialize(context);
    }

    public Context GetAppCtx() {
        return context;
    }

    private native boolean nativeInitialize(Context context);
    private native void nativeOnGameActivityStatusChanged(int status);
    private native void nativeOnGameUserLogin(String serviceId, String openId, String openKey, String userName, String platformString);
    private native void nativeOnGiantSdkInited(String key, String seq);
    private native void nativeOnGiantUserLogin(String openId, String openKey, String platformString);

    private void notifyNetworkState(int id)
    {
        nativeOnNetworkStateChanged(id);
    }

    private void notifyNetworkChanged(NetworkCapabilities networkCapabilities)
    {
        nativeOnNetworkChanged(networkCapabilities);
    }
    private native void nativeOnNetworkStateChanged(int id);
    private native void nativeOnNetworkChanged(NetworkCapabilities info);

    @Override
    public void onGameActivityStatusChanged(int status) {
        nativeOnGameActivityStatusChanged(status);
    }

    @Override
    public void onGameUserLogin(String serviceId, String openId, String openKey, String userName, String platformString) {
        nativeOnGameUserLogin(serviceId, openId, openKey, userName, platformString);
    }

    @Override
    public void onGiantSdkInited(String status, String key, String seq) {
        // status is dropped; only key and seq reach native code.
        nativeOnGiantSdkInited(key, seq);
    }

    @Override
    public void onGiantUserLogin(String openId, String openKey, String platformString) {
        nativeOnGiantUserLogin(openId, openKey, platformString);
    }
}
