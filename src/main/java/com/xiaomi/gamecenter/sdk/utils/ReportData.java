/*
 * Queues analytics events of four kinds (click, view, back and anti) as Runnables on a single
 * background HandlerThread, so callers on any thread return at once and the posted runnables run
 * one at a time in posting order. init fills a header with device, locale, time zone and app
 * fields and gives it to DataSDK. startEvent then refreshes the trace id, resets the plb queue and
 * reads that header back, and initHeader stamps time, network, fuid and sdkType onto it. The many
 * create*Data overloads fill absent arguments with null and funnel into one eight-argument method
 * per kind.
 */
package com.xiaomi.gamecenter.sdk.utils;

import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.xiaomi.gamecenter.gamesdk.datasdk.bean.EventBean;
import com.xiaomi.gamecenter.gamesdk.datasdk.bean.HBean;
import com.xiaomi.gamecenter.gamesdk.datasdk.bean.ItemBean;
import com.xiaomi.gamecenter.gamesdk.datasdk.bean.PageBean;
import com.xiaomi.gamecenter.gamesdk.datasdk.datasdk.DataSDK;
import com.xiaomi.gamecenter.sdk.log.DebugUtils;
import com.xiaomi.gamecenter.sdk.log.Logger;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ReportData {
    /**
     * Passed as-is to every PatchProxy.proxy call below, together with a per-method number and the
     * argument types.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Used as the log tag and also as the name of the background thread.
     */
    final static String TAG = Logger.DEF_TAG + ".ReportData";
    /**
     * Decimal text of the id last given to setFuid; it stays null until then, and initHeader
     * copies whatever it holds into the header.
     */
    private static String fuid;
    /**
     * Starts at 2 and is written into the header by init. startEvent(int) can replace it, and each
     * initHeader call copies it again, so a new value reaches the header only when initHeader
     * runs.
     */
    private static int sdkType = 2;
    private static String gameVersion;
    private static String appId;
    /**
     * Shared header read back from DataSDK by startEvent and changed in place by initHeader. It is
     * null until startEvent runs, so initHeader before any startEvent throws NullPointerException.
     */
    static HBean header;
    static EventBean eb;
    static PageBean pb;
    static PageBean lastPb;
    /**
     * Replaced by a new empty queue on every startEvent call, which drops earlier entries; being a
     * ConcurrentLinkedQueue, it allows adds and polls from different threads without an extra
     * lock.
     */
    static ConcurrentLinkedQueue<PageBean> plb;
    private static HandlerThread sThread;
    private static Handler mHandler;
    private static String sdkJarVersion;
    static {
        sThread = new HandlerThread(TAG);
        sThread.start();
        mHandler = new Handler(sThread.getLooper());
    }


    /**
     * Stores the id as decimal text, so 12345 becomes "12345"; the header picks it up only on the
     * next initHeader call.
     */
    public static void setFuid(final long uid) {
        // When the proxy result reports isSupported, the method returns before doing any of its
        // own work; the same guard opens every method below.
        if (PatchProxy.proxy(new Object[]{uid}, null, changeQuickRedirect, true, 1714, new Class[]{Long.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        fuid = String.valueOf(uid);
    }

    /**
     * Registers the report header with DataSDK. Any Throwable while the fields are filled is
     * printed and skips the remaining setters. The finally block still passes the partly filled
     * header to initDataSDK, so DataSDK is initialised even when collection fails midway. An
     * exception from initDataSDK itself is printed and swallowed.
     */
    public static void init(Application application, String appid, String sdkVersion, String versionCode, String versionName){
        if (PatchProxy.proxy(new Object[]{application, appid, sdkVersion, versionCode, versionName}, null, changeQuickRedirect, true, 1715, new Class[]{Application.class, String.class, String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Created outside both try blocks so the finally block can still reach it after a failure.
        final HBean herder = new HBean();
        try {
            try {
                DataSDK.setLogEnabled(DebugUtils.isDebugEnabled());
                DataSDK.initHeader(new ReportHeaderCallback());
                // Uses the current static sdkType, which is 2 unless startEvent(int) ran earlier.
                herder.setSdkType(sdkType);
                herder.setAndroid(Build.VERSION.RELEASE);
                OSUtils.ROM rom = OSUtils.getRom();
                // The ROM name comes first. Then comes "|" plus the base version, only when that
                // is zero or more, and "|" plus the version, only when it is not null. For
                // example, NAME with base 12 and version "V1" gives "NAME|12|V1", while base -1
                // with a null version gives just "NAME".
                herder.setOs(new StringBuilder().append(rom.name()).append(rom.getBaseVersion() < 0 ? "" : "|"+rom.getBaseVersion()).append(rom.getVersion() != null ? "|"+rom.getVersion() : "" ).toString());
                // Language and country come from the application's current configuration locale; a
                // locale with no country gives an empty region.
                Locale locale = application.getResources().getConfiguration().locale;
                herder.setLang(locale.getLanguage());
                herder.setRegion(locale.getCountry());
                // Passing false selects the standard-time short name of the default zone, even
                // while daylight saving time is in effect.
                herder.setTimeZone(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
                // Device identifiers are read from the static DeviceInfo fields as they stand at
                // this moment; values set there later do not reach this header.
                herder.setImeiMd5(com.xiaomi.gamecenter.sdk.DeviceInfo.imeiMd5);
                herder.setImeiSha1(com.xiaomi.gamecenter.sdk.DeviceInfo.imeiSha1);
                herder.setImeiSha2(com.xiaomi.gamecenter.sdk.DeviceInfo.imeiSha2);
                herder.setUa(com.xiaomi.gamecenter.sdk.DeviceInfo.userAgent);
                herder.setOaid(com.xiaomi.gamecenter.sdk.DeviceInfo.oaid);
                herder.setDevAppId(appid);
                herder.setSdkJarVersion(sdkVersion);
                herder.setSdkServiceVersion(versionCode);
                herder.setClientVersion(versionName);

                // Reached only when every setter above succeeded, since a throw jumps past it.
                Logger.e(TAG, "initDataSDK  " + application);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        } finally {
            try {
                DataSDK.initDataSDK(application, herder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Begins a new reporting round. DataSDK gets a new trace id, plb becomes an empty queue and
     * header is read back from DataSDK. The given type is stored for later initHeader calls and is
     * not written into the header here.
     */
    public static void startEvent(int sdkType) {
        if (PatchProxy.proxy(new Object[]{sdkType}, null, changeQuickRedirect, true, 1717, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        DataSDK.updataTraceId();
        plb = new ConcurrentLinkedQueue<PageBean>();
        header = DataSDK.getHeader();
        ReportData.sdkType = sdkType;
    }

    public static void startEvent() {
        // Same steps as startEvent(int), but the current sdkType is kept.
        if (PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 1716, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        DataSDK.updataTraceId();
        plb = new ConcurrentLinkedQueue<PageBean>();
        header = DataSDK.getHeader();
    }

    /**
     * 构建头的信息
     */
    static void initHeader(){
        // Package-private, and header must already be set by startEvent. It sets local time to the
        // current epoch milliseconds and copies network, fuid and sdkType into the same shared
        // object, so every holder of that header sees the change.
        if (PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 1722, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        header.setLocalTime(System.currentTimeMillis());
        header.setNetwork(com.xiaomi.gamecenter.sdk.DeviceInfo.network);
        header.setFuid(fuid);
        header.setSdkType(sdkType);
    }
    /**
     * back 打点
     * @param pageId
     * @param positionId
     * @param eventId
     * @param venuesId
     * @param businessId
     * @param gameVersion
     * @param sdkVersion
     */
    public static void createBackData(String pageId, String positionId, String eventId, String venuesId, String businessId, String gameVersion, String  sdkVersion){
        // Forwards to the eight-argument form with a null extension list.
        if (PatchProxy.proxy(new Object[]{pageId, positionId, eventId, venuesId, businessId, gameVersion, sdkVersion}, null, changeQuickRedirect, true, 1723, new Class[]{String.class, String.class, String.class, String.class, String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        createBackData(pageId, positionId, eventId, venuesId, businessId, gameVersion, sdkVersion, null);

    }

    /**
     * back 打点
     * @param pageId
     * @param positionId
     * @param eventId
     * @param venuesId
     * @param businessId
     * @param gameVersion
     * @param sdkVersion
     * @param extension
     */
    public static void createBackData(final String pageId, final String positionId, final String eventId, final String venuesId, final String businessId, final String gameVersion, final String  sdkVersion, final List<ItemBean> extension){
        // Wraps all eight arguments in a BackDataRunnable and posts it to the shared background
        // handler. This call returns before the event is handled, and events posted from one
        // thread keep their order.
        if (PatchProxy.proxy(new Object[]{pageId, positionId, eventId, venuesId, businessId, gameVersion, sdkVersion, extension}, null, changeQuickRedirect, true, 1724, new Class[]{String.class, String.class, String.class, String.class, String.class, String.class, String.class, List.class}, Void.TYPE).isSupported) {
            return;
        }
        mHandler.post(new BackDataRunnable(pageId, positionId, eventId, venuesId, businessId, gameVersion, sdkVersion, extension));

    }

    /**
     * 点击打点
     * @param pageId
     * @param eventId
     * @param extension
     */
    public static void createClickData(String pageId, String eventId, List<ItemBean> extension){
        // Passes positionId, venuesId, businessId, gameVersion and sdkVersion as null; eventId
        // keeps its own position.
        if (PatchProxy.proxy(new Object[]{pageId, eventId, extension}, null, changeQuickRedirect, true, 1725, new Class[]{String.class, String.class, List.class}, Void.TYPE).isSupported) {
            return;
        }
        createClickData(pageId, null, eventId, null, null, null, null, extension);
    }

    /**
     * 点击打点
     * @param pageId
     * @param positionId
     */
    public static void createClickData(String pageId, String positionId){
        // The second argument goes into the eventId position of the seven-argument form and
        // positionId goes as null, so ("p1", "x") reports pageId p1, positionId null and eventId
        // x.
        if (PatchProxy.proxy(new Object[]{pageId, positionId}, null, changeQuickRedirect, true, 1726, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        createClickData(pageId, null, positionId, null, null, null, null);
    }

    /**
     * 点击打点
     * @param pageId
     * @param positionId
     * @param eventId
     */
    public static void createClickData(String pageId, String positionId, String eventId){
        // All three arguments keep their own positions; the remaining four strings go as null.
        if (PatchProxy.proxy(new Object[]{pageId, positionId, eventId}, null, changeQuickRedirect, true, 1727, new Class[]{String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        createClickData(pageId, positionId, eventId, null, null, null, null);
    }

    /**
     * 点击打点
     * @param pageId
     * @param positionId
     * @param eventId
     * @param venuesId
     */
    public static void createClickData(String pageId, String positionId, String eventId, String venuesId){
        // businessId, gameVersion and sdkVersion go as null.
        if (PatchProxy.proxy(new Object[]{pageId, positionId, eventId, venuesId}, null, changeQuickRedirect, true, 1728, new Class[]{String.class, String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        createClickData(pageId, positionId, eventId, venuesId, null, null, null);
    }

    /**
     * 点击打点
     * @param pageId
     * @param positionId
     * @param eventId
     * @param venuesId
     * @param businessId
     * @param gameVersion
     * @param sdkVersion
     */
    public static void createClickData(String pageId, String positionId, String eventId, String venuesId, String businessId, String gameVersion, String  sdkVersion){
        // Adds a null extension list and forwards to the eight-argument form.
        if (PatchProxy.proxy(new Object[]{pageId, positionId, eventId, venuesId, businessId, gameVersion, sdkVersion}, null, changeQuickRedirect, true, 1718, new Class[]{String.class, String.class, String.class, String.class, String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        createClickData(pageId, positionId, eventId, venuesId, businessId, gameVersion, sdkVersion, null);

    }

    /**
     * 点击打点
     * @param pageId
     * @param positionId
     * @param eventId
     * @param venuesId
     * @param businessId
     * @param gameVersion
     * @param sdkVersion
     * @param extension
     */
    public static void createClickData(final String pageId, final String positionId, final String eventId, final String venuesId, final String businessId, final String gameVersion, final String  sdkVersion, final List<ItemBean> extension){
        // Posts a ClickDataRunnable holding every argument, null ones included, to the background
        // handler and returns at once.
        if (PatchProxy.proxy(new Object[]{pageId, positionId, eventId, venuesId, businessId, gameVersion, sdkVersion, extension}, null, changeQuickRedirect, true, 1719, new Class[]{String.class, String.class, String.class, String.class, String.class, String.class, String.class, List.class}, Void.TYPE).isSupported) {
            return;
        }
        mHandler.post(new ClickDataRunnable(pageId, positionId, eventId, venuesId, businessId, gameVersion, sdkVersion, extension));

    }

    /**
     * 浏览打点
     * @param pageId
     * @param positionId
     * @param eventId
     * @param venuesId
     * @param businessId
     * @param gameVersion
     * @param sdkVersion
     */
    public static synchronized void createViewData(String pageId, String positionId, String eventId, String venuesId, String businessId, String gameVersion, String  sdkVersion){
        // Synchronized on the ReportData class, as is the eight-argument form it calls. Java
        // monitors are reentrant, so taking the lock again there does not block.
        if (PatchProxy.proxy(new Object[]{pageId, positionId, eventId, venuesId, businessId, gameVersion, sdkVersion}, null, changeQuickRedirect, true, 1720, new Class[]{String.class, String.class, String.class, String.class, String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        createViewData(pageId, positionId, eventId, venuesId, businessId, gameVersion, sdkVersion, null);

    }

    /**
     * 浏览打点
     * @param pageId
     * @param positionId
     * @param eventId
     * @param venuesId
     * @param businessId
     * @param gameVersion
     * @param sdkVersion
     * @param extension
     */
    public static synchronized void createViewData(final String pageId, final String positionId, final String eventId, final String venuesId, final String businessId, final String gameVersion, final String  sdkVersion,final List<ItemBean> extension){
        // The class lock covers only building and posting the ViewDataRunnable; the runnable
        // itself runs later on the background thread, outside the lock.
        if (PatchProxy.proxy(new Object[]{pageId, positionId, eventId, venuesId, businessId, gameVersion, sdkVersion, extension}, null, changeQuickRedirect, true, 1721, new Class[]{String.class, String.class, String.class, String.class, String.class, String.class, String.class, List.class}, Void.TYPE).isSupported) {
            return;
        }
        mHandler.post(new ViewDataRunnable(pageId, positionId, eventId, venuesId, businessId, gameVersion, sdkVersion, extension));

    }

    /**
     * 浏览打点
     * @param pageId
     * @param extension
     */
    public static void createViewData(String pageId, List<ItemBean> extension){
        // Keeps only pageId and the extension list; all six other strings go as null.
        if (PatchProxy.proxy(new Object[]{pageId, extension}, null, changeQuickRedirect, true, 1733, new Class[]{String.class, List.class}, Void.TYPE).isSupported) {
            return;
        }
        createViewData(pageId, null, null, null, null, null, null, extension);
    }

    /**
     * 浏览打点
     * @param pageId
     */
    public static void createViewData(String pageId){
        // Reports a view with only pageId set and every other field null.
        if (PatchProxy.proxy(new Object[]{pageId}, null, changeQuickRedirect, true, 1734, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        createViewData(pageId, null, null, null, null, null, null);
    }

    /**
     * 浏览打点
     * @param pageId
     * @param positionId
     */
    public static void createViewData(String pageId, String positionId){
        // As in createClickData(pageId, positionId), the second argument goes into the eventId
        // position and positionId goes as null.
        if (PatchProxy.proxy(new Object[]{pageId, positionId}, null, changeQuickRedirect, true, 1735, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        createViewData(pageId, null, positionId, null, null, null, null);
    }

    /**
     * 浏览打点
     * @param pageId
     * @param positionId
     * @param eventId
     */
    public static void createViewData(String pageId, String positionId, String eventId){
        // All three keep their own positions, and the other four strings and the extension list go
        // as null.
        if (PatchProxy.proxy(new Object[]{pageId, positionId, eventId}, null, changeQuickRedirect, true, 1730, new Class[]{String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        createViewData(pageId, positionId, eventId, null, null, null, null);
    }

    /**
     * 浏览打点
     * @param pageId
     * @param positionId
     * @param eventId
     * @param venuesId
     */
    public static void createViewData(String pageId, String positionId, String eventId, String venuesId){
        // businessId, gameVersion, sdkVersion and the extension list go as null.
        if (PatchProxy.proxy(new Object[]{pageId, positionId, eventId, venuesId}, null, changeQuickRedirect, true, 1731, new Class[]{String.class, String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        createViewData(pageId, positionId, eventId, venuesId, null, null, null);
    }

    /**
     * back 打点
     * @param pageId
     * @param positionId
     */
    public static void createBackData(String pageId, String positionId){
        // The second argument goes into the eventId position and positionId goes as null, matching
        // the two-argument click and view forms.
        if (PatchProxy.proxy(new Object[]{pageId, positionId}, null, changeQuickRedirect, true, 1736, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        createBackData(pageId, null, positionId, null, null, null, null);

    }

    /**
     * back 打点
     * @param pageId
     */
    public static void createBackData(String pageId){
        // Back event with only pageId set; every other field goes as null, the extension list
        // included.
        if (PatchProxy.proxy(new Object[]{pageId}, null, changeQuickRedirect, true, 1738, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        createBackData(pageId, null, null, null, null, null, null);
    }

    /**
     * 点击打点 (提示条)
     * @param pageId
     * @param positionId
     * @param eventId
     */
    public static void createNoticeClickData(String pageId, String positionId, String eventId){
        // Takes the same route as createClickData(pageId, positionId, eventId); only the entry
        // point differs.
        if (PatchProxy.proxy(new Object[]{pageId, positionId, eventId}, null, changeQuickRedirect, true, 1729, new Class[]{String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        createClickData(pageId, positionId, eventId, null, null, null, null);
    }

    /**
     * 浏览打点 (提示条)
     * @param pageId
     * @param positionId
     * @param eventId
     * @param venuesId
     */
    public static void createNoticeViewData(String pageId, String positionId, String eventId, String venuesId){
        // Takes the same route as the four-argument createViewData.
        if (PatchProxy.proxy(new Object[]{pageId, positionId, eventId, venuesId}, null, changeQuickRedirect, true, 1732, new Class[]{String.class, String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        createViewData(pageId, positionId, eventId, venuesId, null, null, null);
    }

    /**
     * back 打点 (提示条)
     * @param pageId
     * @param positionId
     * @param eventId
     */
    public static void createNoticeBackData(String pageId, String positionId, String eventId){
        // All three keep their own positions, unlike createBackData(pageId, positionId), which
        // moves its second argument into eventId.
        if (PatchProxy.proxy(new Object[]{pageId, positionId, eventId}, null, changeQuickRedirect, true, 1737, new Class[]{String.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        createBackData(pageId, positionId, eventId,  null, null, null, null);

    }

    /**
     * 仿反作弊打点
     * @param pageId
     * @param positionId
     * @param eventId
     */
    public static synchronized void createAntiData(final String pageId, final String positionId, final long eventId){
        // Posts an AntiDataRunnable built with eventId first, then pageId and positionId, an order
        // unlike this method's own parameters. The long eventId is boxed into the proxy's Object
        // array and described there as Long.TYPE.
        if (PatchProxy.proxy(new Object[]{pageId, positionId, eventId}, null, changeQuickRedirect, true, 1739, new Class[]{String.class, String.class, Long.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        mHandler.post(new AntiDataRunnable(eventId, pageId, positionId));

    }

}
