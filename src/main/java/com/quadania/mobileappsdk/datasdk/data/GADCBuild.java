/*
 * Collects device hardware and OS fields. build clears the inherited dataMap and copies Build
 * constants, the Android ID, root, debuggable and emulator flags, the build time and the default
 * WebView user agent into it. Steps that may throw are wrapped, so a failure there drops that key
 * instead of ending the build.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;

public class GADCBuild extends GADCIData {

    public GADCBuild(Context context) {
        super(context);
    }

    /**
     * Heuristic used only when the IS_EMULATOR field cannot be read: any matching Build string, or
     * a network operator named "android", counts as an emulator.
     */
    private boolean isEmulator() {
        if (Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.equalsIgnoreCase("unknown")
                || Build.SERIAL.equalsIgnoreCase("unknown")
                || Build.SERIAL.equalsIgnoreCase("android")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                || Build.PRODUCT.equalsIgnoreCase("google_sdk")) {
            return true;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm.getNetworkOperatorName();
        if (operator.toLowerCase().equals("android")) {
            return true;
        }
        return false;
    }


    /// ** 硬件与系统**
    ///     1. 移动硬件类型(IFA)
    ///     2. 操作系统(IFA)
    ///     3. CPU Architecture
    ///        - Bulid.CPU_ABI
    ///        - Bulid_Build.CPU_ABI2
    ///     4. OS 版本(IFA)
    ///     5. 硬件制造商
    ///     6. 机器名
    ///     7. androidid
    ///     8. 编译时间
    ///     9. check if rooted
    @Override
    public GADCHashMap build() {
        int os_version = Build.VERSION.SDK_INT;
        dataMap.clear();
        dataMap.put("android_id",getAndroidId());
        dataMap.put("b_board",Build.BOARD);
        // os is stored as the integer 2, not a string, unlike the version fields.
        dataMap.put("os",2);//os为2 表示安卓
        dataMap.put("b_brand",Build.BRAND);
        dataMap.put("b_abi",Build.CPU_ABI);
        dataMap.put("b_abi2",Build.CPU_ABI2);
        if(os_version >= Build.VERSION_CODES.LOLLIPOP){
            String[] supportedAbisString = Build.SUPPORTED_ABIS;
            StringBuilder stringBuilder = new StringBuilder();
            // Joins every supported ABI with commas and cuts the trailing one, so arm64-v8a and
            // armeabi-v7a give "arm64-v8a,armeabi-v7a".
            for (String tmpAbi : supportedAbisString) {
                stringBuilder.append(tmpAbi);
                stringBuilder.append(",");
            }
            dataMap.put("b_sup_abis",stringBuilder.toString().substring(0,stringBuilder.toString().length()-1));
        }
        dataMap.put("b_device",Build.DEVICE);
        dataMap.put("b_display",Build.DISPLAY);
        dataMap.put("b_fingering",Build.FINGERPRINT);
        dataMap.put("b_host",Build.HOST);
        dataMap.put("is_root",GADCRootUtil.isDeviceRooted()?1:0);
        dataMap.put("b_id",Build.ID);
        dataMap.put("b_manu",Build.MANUFACTURER);
        dataMap.put("b_model",Build.MODEL);
        dataMap.put("b_product",Build.PRODUCT);
        dataMap.put("b_radio",Build.getRadioVersion());
        dataMap.put("b_serial",Build.SERIAL);
        dataMap.put("b_tags",Build.TAGS);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss"); ///时间戳-时间格式转换
        // Build.TIME is epoch milliseconds, rendered as 14 digits year through second in the
        // default time zone.
        String time = sdf.format(Build.TIME);
        dataMap.put("b_time",time);
        try{
            if(context.getApplicationInfo() != null) {
                // Stored as 1 when the app's FLAG_DEBUGGABLE bit is set, else 0; the key is left
                // out if application info is null or the call throws.
                dataMap.put("b_isdebug", (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? 1 : 0);
            }
        }catch (Throwable e){
            //android.content.pm.ApplicationInfo android.content.Context.getApplicationInfo() 'on a null object reference
        }
        try{
            boolean isEmul = false;
            // Read by reflection because the field is not public API. Any failure falls back to
            // isEmulator, and if that also throws the key is left out.
            Field tmpField = Build.class.getField("IS_EMULATOR");
            tmpField.setAccessible(true);
            isEmul = tmpField.getBoolean(Build.class);
            dataMap.put("b_isemulator", isEmul?1:0);
        }catch (Throwable e){

            try{
                dataMap.put("b_isemulator", isEmulator()?1:0);
            }catch (Throwable throwable){

            }
        }
        dataMap.put("b_version_os",os_version+"");
        dataMap.put("b_type",Build.TYPE);

        try{
            String userAgent = "";
            // Before API 17 the ua key is still sent, as "".
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                userAgent = WebSettings.getDefaultUserAgent(context);
            }
            dataMap.put("ua",userAgent);
        }catch (Throwable e){

        }

        return dataMap;
    }

    /**
     * Returns "" if the settings lookup throws; a null from the provider is passed through as is.
     */
    public String getAndroidId(){
        try{
            return Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }catch (Exception e){
        }
        return "";
    }
}
