/*
 * Builds the common fields sent with each event. build clears the inherited dataMap and fills it
 * with the GAID and app unid from GADCAppUnid, the app id and user fields held by the GADCSDKApi
 * singleton, ad and channel ids from preferences or fallback lookups, then local time, time zone,
 * language and any stored channel JSON. The app unid is kept in a field, so only the first build
 * on an instance reads it from storage.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.quadania.mobileappsdk.datasdk.api.GADCSDKApi;
import com.quadania.mobileappsdk.datasdk.internal.GADCAssetsF2Str;
import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;
import com.quadania.mobileappsdk.datasdk.internal.GADCJson2Map;
import com.quadania.mobileappsdk.datasdk.internal.GADCLog;
import com.quadania.mobileappsdk.datasdk.internal.GADCPreferences;
import com.quadania.mobileappsdk.datasdk.other.IGADCBase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class GADCBasicInfo extends GADCIData {
    // **基本信息**
    // 3. 开发者渠道ID
    // 4. 手游平台渠道ID
    // 5. 手游游戏ID
    // 6. OpenID
    // 8. 角色ID
    // 9. 游戏区ID
    // 13. 事件时间 yyyy-MM-dd HH:mm:ss
    // 1. GAID
    // 2. AppUNID

    String appUnid;

    @SuppressLint("ApplySharedPref")
    public GADCBasicInfo(Context context) {
        super(context);
    }

    /**
     * Tries the IZTLibBase user info value "config.ad_id" by reflection, then, if that is empty or
     * failed, the td_channel_id entry of the tdconfig.json asset; any failure in the second step
     * yields "".
     */
    private String adid() {
        String adid = "";
        try {
            Class iZTLibBaseClass = Class.forName("com.quadania.mobileappsdk.common.IZTLibBase");
            Method getUserInfo = iZTLibBaseClass.getMethod("getUserInfo");
            Object baseUserInfo = getUserInfo.invoke(iZTLibBaseClass);
            Method get = baseUserInfo.getClass().getMethod("get", String.class);
            adid = (String) get.invoke(baseUserInfo, "config.ad_id");
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException |
                NullPointerException e) {
            GADCLog.d(e, "cannot get adid");
            adid = "";
        }
        try {
            if (TextUtils.isEmpty(adid)) {
                String tdConfig = GADCAssetsF2Str.getAssetsFileString("tdconfig.json",context);
                if(!TextUtils.isEmpty(tdConfig)){
                    JSONObject tdConfigJson =  new JSONObject(tdConfig);
                    adid = tdConfigJson.getString("td_channel_id");
                }
            }
        } catch (Exception e) {
            adid = "";
        }
        return adid;
    }
    private Object channelId() {
        Object channelId = "";
        try {
            Class iZTLibBaseClass = Class.forName("com.quadania.mobileappsdk.common.IZTLibBase");
            Method getInstance = iZTLibBaseClass.getMethod("getInstance");
            // getInstance is invoked with a null receiver, as for a static method, and getPlatform
            // is called on the object it returns.
            Object iztLibBase = getInstance.invoke(null);
            Method getPlatform = iZTLibBaseClass.getMethod("getPlatform");
            // The platform value is returned as whatever Object the call gives, without converting
            // it to a String.
            channelId = getPlatform.invoke(iztLibBase);
        } catch (ClassNotFoundException | NullPointerException | InvocationTargetException | IllegalAccessException | NoSuchMethodException e) {
            GADCLog.d(e, "cannot get channelId");
            channelId = "";
        }
        return channelId;
    }

    @Override
    public GADCHashMap build() {
        dataMap.clear();
        try {
            String gaid = GADCAppUnid.getGAID(context);//1. GAID
            dataMap.put("gaid", TextUtils.isEmpty(gaid)?"":gaid);
        } catch (Throwable e) {
            GADCLog.d(e,"cannot get gaid");
        }

        // appUnid is empty only before the first build, or when storage handed back an empty
        // value.
        if (TextUtils.isEmpty(appUnid)) {
            appUnid = GADCAppUnid.handleStorageAppUnid(context);
        }
        dataMap.put("appunid", appUnid);

        try {
            String gadcIsGp = IGADCBase.mInstanceConfigInfo.get("config.gadc.is_gp");
            // is_gp is added only for the exact value "1"; otherwise, or if the config lookup
            // throws, the key is absent.
            if(!TextUtils.isEmpty(gadcIsGp) && "1".equals(gadcIsGp)) {
                dataMap.put("is_gp", "1");
            }
        }catch (Throwable e){

        }

        GADCSDKApi api = GADCSDKApi.instance(context);
        // The app id set on the API wins; the stored one is used only when that is empty.
        String appid = TextUtils.isEmpty(api.appId) ? GADCPreferences.getAppId(context) : api.appId;
        dataMap.put("appid", appid);

        String adid = GADCPreferences.getAdId(context);
        String channelid = GADCPreferences.getChannelId(context);

        String openid =  api.openid;
        String account = api.account;
        String charid =  api.charid;
        String zoneid =  api.zoneid;
        String openidtype =  api.openidtype;
        String SysLanguage =  api.SysLanguage;

        String page =  api.page;
        String level =  api.level;

        // A stored ad id or channel id takes precedence; the reflective fallback runs only when
        // the stored value is empty.
        if (TextUtils.isEmpty(adid)) {
            dataMap.put("adid", adid());
        }else {
            dataMap.put("adid", adid);
        }
        if (TextUtils.isEmpty(channelid)) {
            dataMap.put("channelid", channelId());
        } else {
            dataMap.put("channelid",  channelid);
        }

        // The user fields below are optional: each is added only when non-empty, so a missing key
        // means the API held no value for it.
        if (!TextUtils.isEmpty(openid)) {
            dataMap.put("openid", openid);
        }
        if (!TextUtils.isEmpty(account)) {
            dataMap.put("account", account);
        }
        if (!TextUtils.isEmpty(charid)) {
            dataMap.put("charid", charid);
        }
        if (!TextUtils.isEmpty(zoneid)) {
            dataMap.put("zoneid", zoneid);
        }
        if (!TextUtils.isEmpty(SysLanguage)) {
            dataMap.put("SysLanguage", SysLanguage);
        }
        if (!TextUtils.isEmpty(openidtype)) {
            dataMap.put("openidtype", openidtype);
        }
        if (!TextUtils.isEmpty(level)) {
            dataMap.put("level", level);
        }
        if (!TextUtils.isEmpty(page)) {
            dataMap.put("page", page);
        }
        // Local wall-clock time in the default time zone at second precision, with no zone in the
        // string; time_zone carries the zone separately.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = simpleDateFormat.format(Calendar.getInstance().getTime());
        dataMap.put("eventtime", time);
        try{
            // Zone ID plus its short name for the current daylight state, such as
            // "Europe/London,GMT" in winter.
            dataMap.put("time_zone", TimeZone.getDefault().getID() + "," + TimeZone.getDefault().getDisplayName(TimeZone.getDefault().inDaylightTime(new Date()),TimeZone.SHORT));
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            Locale locale = null;
            // From Android N the first entry of the user's locale list is used, older versions use
            // the default locale; English in the US gives "en-US", a locale with no country gives
            // "en-".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = LocaleList.getDefault().get(0);
            }else {
                locale = Locale.getDefault();
            }
            String lang = locale.getLanguage();
            String country = locale.getCountry();
            dataMap.put("phone_language", lang + "-" + country);

        } catch (Throwable e) {
            e.printStackTrace();
        }
        try{
            // 打点注册所有渠道信息
            String channelJson = GADCPreferences.getChannelJson(context);
            if(!TextUtils.isEmpty(channelJson)) {
                // Channel fields from the stored JSON are merged last, after every other key is in
                // place.
                dataMap.putAll(GADCJson2Map.json2MapO(channelJson));
            }
        }catch (Throwable e){
            e.printStackTrace();
        }


        return dataMap;
    }
}
