/*
 * Produces two persisted device identifiers. getGAID keeps a random UUID in preferences.
 * handleStorageAppUnid returns a stored app unid or builds one once through getAppunid, which
 * joins a MAC address or IMEI with the current time in base 32, reverses the text and moves its
 * first four characters. The MAC lookup caches its result in preferences and the IMEI lookup in a
 * static field.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.quadania.mobileappsdk.datasdk.internal.GADCHashMapX;
import com.quadania.mobileappsdk.datasdk.internal.GADCPreferences;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class GADCAppUnid {
    /**
     * Cleared after the first hardware MAC lookup, so a later call with an empty stored MAC
     * returns that empty value without scanning the interfaces again.
     */
    private static boolean m_doFirst = true;
    /**
     * Writes number in base radix using the digit table, so radix must be 36 or less. Zero
     * gives "". Example: 40 in base 32 is 1*32+8, giving "18".
     */
    private static String baseString(int number, int radix) {
        if(number == 0){
            return "";
        }else{
            return baseString(number/radix,radix) + "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(number%radix);
        }
    }

    /**
     * Same digit scheme as the int version, for values beyond int range; 1055 in base 32 is
     * 1*1024+0*32+31, giving "10V".
     */
    private static String baseString(BigInteger number, int radix) {
        //public BigInteger divide(BigInteger val),返回现BigInteger除以 val
        if(number.signum() == 0) {
            return "";
        }else{
            BigInteger tmpInteger = BigInteger.valueOf(radix);
            // mod 返回非负余数，作为当前位
            return baseString(number.divide(tmpInteger), radix) +
                    "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(number.mod(tmpInteger).shortValue());
        }
    }

    public static String getGAID(Context context){
        String result = GADCPreferences.getConfigGAIDInternal(context);
        // A stored value over 64 characters is discarded and replaced just below with a new
        // 36-character UUID.
        if(!TextUtils.isEmpty(result) && result.length() > 64){
            result = "";
        }
        if(TextUtils.isEmpty(result)){
            result = UUID.randomUUID().toString();
            GADCPreferences.saveConfigGAIDInternal(context, result);
        }
        return result;
    }

    public static String getAppunid(Context context){
        String macInfo = getMac(context);
        String imeiInfo = imei(context);
        // Five S letters pad the milliseconds to five digits (123 ms becomes "00123"), so the
        // string has 19 digits; in base 32 that gives about 13 characters, since 32^12 is about
        // 1.15e18.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSSSS");
        String time = simpleDateFormat.format(Calendar.getInstance().getTime());
        String base32Time = baseString((new BigInteger(time)), 32);
        String appunid = "";
        String macDigits = "7abb1499522e";
        try {
            if (TextUtils.isEmpty(macInfo)) {
                // An IMEI is used only when no MAC is available and the IMEI is neither empty nor
                // the all-zero value; prefix 3 marks an IMEI, 2 a MAC or the preset digits.
                if (!TextUtils.isEmpty(imeiInfo) && !"000000000000000".equals(imeiInfo)) {
                    appunid = "3"+imeiInfo;
                }else{
                    appunid = "2"+macDigits;//mac 人工排布
                }
            }else{
                macDigits = macInfo.replaceAll(":", "");//mac排除'：'之后
                appunid = "2"+macDigits;//mac 人工排布
            }
            appunid += base32Time;
            appunid = reverseString(appunid);
            // Example: a reversed "ABCDEFGHIJKLMNOPQ" becomes "EFGHIJKLMNO" + "ABCD" + "PQ", so
            // the first four characters land at positions 11 to 14.
            if (appunid.length()>15){//前4位移到第15位之前
                appunid = appunid.substring(4,15)+appunid.substring(0,4)+appunid.substring(15);
            }
        } catch (Exception e) {
            // Any exception above falls back to the MAC form with whatever macDigits holds at that
            // point, then applies the same reverse and shuffle.
            appunid = "2"+macDigits;//mac 人工排布
            appunid += base32Time;//本地时钟
            appunid = reverseString(appunid);
            if (appunid.length()>15){//前4位移到第15位之前
                appunid = appunid.substring(4,15)+appunid.substring(0,4)+appunid.substring(15);
            }
        }

        return appunid;
    }

    private static String getMac() {
        String macSerial = "";
        try {
            // All addresses are collected first, keyed by interface name, so the loop below
            // already knows whether wlan0 exists when it picks one.
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            Map<String, byte[]> stringMap = new GADCHashMapX<String, byte[]>();
            boolean hasWlan0 = false;
            for(NetworkInterface networkInterface : all){
                String key = networkInterface.getName();
                if(key.equalsIgnoreCase("wlan0")){
                    hasWlan0 = true;
                }
                byte[] value = networkInterface.getHardwareAddress();
                stringMap.put(key,value);
            }

            for (Map.Entry<String, byte[]> tmpEntry : stringMap.entrySet()) {
                String key = tmpEntry.getKey();
                byte[] value = tmpEntry.getValue();
                // When wlan0 exists only it may be used; otherwise the first entry the map yields
                // with a non-null address wins.
                if(hasWlan0 && !key.equalsIgnoreCase("wlan0")){
                    continue;
                }
                if(value == null){
                    continue;
                }
                StringBuilder buf = new StringBuilder();
                for (byte b : value) {
                    // Each byte prints as two uppercase hex digits and a colon, negative bytes as
                    // their unsigned value, so 0x0A and 0xFF give "0A:FF" once the trailing colon
                    // is cut.
                    buf.append(String.format("%02X:", b));
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                macSerial = buf.toString();
                break;
            }
        } catch (Throwable throwable) {
        }
        return macSerial;
    }

    public static String getMac(Context context) {
        String mac = GADCPreferences.getConfigMacInternal(context);
        if(m_doFirst && TextUtils.isEmpty(mac)){
            mac = getMac();
            GADCPreferences.saveConfigMacInternal(context, mac);
            m_doFirst = false;
        }
        return mac;
    }

    /**
     * Reverses by splitting at the middle and joining the reversed halves in swapped order:
     * "abcde" splits into "ab" and "cde", giving "edc" + "ba" = "edcba".
     */
    private static String reverseString(String s) {
        int length = s.length();

        if (length <= 1)
            return s;

        int mid   = length / 2;
        String str1  = s.substring(0, mid);
        String str2  = s.substring(mid, length);

        return reverseString(str2) + reverseString(str1);
    }

    public static String m_globalImei = "";
    public static String imei(Context context) {
        String imei = "";
        if (!TextUtils.isEmpty(m_globalImei)) {
            imei = m_globalImei;
            Log.d("gadc", "m_globalImei="+m_globalImei);
            return imei;
        }
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            // getImei is looked up by name at run time; if it is missing, denied or throws, the
            // Throwable is swallowed and m_globalImei is returned unchanged.
            Method method = telephonyManager.getClass().getMethod("getImei");
            method.setAccessible(true);
            imei = (String) method.invoke(telephonyManager);
            m_globalImei = imei;
        } catch (Throwable e) {
        }
        return m_globalImei;
    }

    public static String handleStorageAppUnid(Context context){
        String result = GADCPreferences.getAppUnidInternal(context);
        // Once saved, the same app unid is returned on later calls, so its time part is from the
        // first generation.
        if(TextUtils.isEmpty(result)){
            result = getAppunid(context);
            GADCPreferences.saveAppUnidInternal(context, result);
        }
        return result;
    }
}
