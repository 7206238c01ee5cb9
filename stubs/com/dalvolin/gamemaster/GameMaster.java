// Stand-in for the GameMaster network accelerator: its engine and servers can't be had, so it keeps what the calls
// give it and answers from that state. Acceleration opens when, after init, the player accepts a recommendation
// (onAccelRecommendationResult with true); it runs while the game is in the foreground. A recommendation is given
// when acceleration is closed, the game has a server address and the last reported delay is HIGH_DELAY_MS or more.
package com.dalvolin.gamemaster;

import android.content.Context;
import android.net.Uri;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GameMaster {
    public static final int HIGH_DELAY_MS = 100;

    public static volatile int channel;
    public static volatile String appKey;
    public static volatile String gameName;
    public static volatile String libs;
    public static volatile int gameId;
    public static volatile boolean inited;
    public static volatile boolean foreground = true;
    public static volatile boolean accelOpened;
    public static volatile int freeFlowUser;
    public static volatile int netDelayMs;
    /** zone id → "ip:port" of the game servers to accelerate. */
    public static final Map<String, String> accelAddresses = new ConcurrentHashMap<String, String>();
    public static volatile String openId;
    public static volatile String token;
    public static volatile String zoneId;
    public static volatile int recommendationState;
    public static volatile String payTypeWhiteList;
    /** Where the accelerator's web page is served; a run points it at a server. Empty: no page. */
    public static volatile String webUIBase = "";
    /** The end of the paid VIP time; empty (unpaid) unless a test's own call sets it. */
    public static volatile String vipValidTime = "";

    private GameMaster() {
    }

    /** 0 on success, -1 without a context, key or game. */
    public static int init(Context ctx, int channel, String appKey, String game, String libs, int gameId) {
        if (ctx == null || appKey == null || appKey.isEmpty() || game == null || game.isEmpty()) {
            return -1;
        }
        GameMaster.channel = channel;
        GameMaster.appKey = appKey;
        GameMaster.gameName = game;
        GameMaster.libs = libs;
        GameMaster.gameId = gameId;
        inited = true;
        return 0;
    }

    public static void gameBackground() {
        foreground = false;
    }

    public static void gameForeground() {
        foreground = true;
    }

    public static boolean isAccelOpened() {
        return accelOpened;
    }

    public static void setFreeFlowUser(int isUser) {
        freeFlowUser = isUser;
    }

    public static void onNetDelay(int delayMs) {
        netDelayMs = delayMs;
    }

    public static void addAccelAddress(String zoneId, String ip, int port) {
        accelAddresses.put(zoneId, ip + ":" + port);
    }

    public static void setUserToken(String openId, String token, String zoneId) {
        GameMaster.openId = openId;
        GameMaster.token = token;
        GameMaster.zoneId = zoneId;
    }

    public static void onAccelRecommendationResult(int state, boolean recommend) {
        recommendationState = state;
        if (inited && recommend) {
            accelOpened = true;
        }
    }

    /** 1 while accelerating (open and in the foreground), else 0. */
    public static int getAccelerationStatus() {
        return accelOpened && foreground ? 1 : 0;
    }

    public static void setPayTypeWhiteList(String data) {
        payTypeWhiteList = data;
    }

    /** The web page for this game and player, or "" before init or without a page address. */
    public static String getWebUIUrl() {
        if (!inited || webUIBase.isEmpty()) {
            return "";
        }
        return Uri.parse(webUIBase).buildUpon().appendQueryParameter("game", gameName)
                .appendQueryParameter("channel", String.valueOf(channel))
                .appendQueryParameter("openid", openId == null ? "" : openId)
                .appendQueryParameter("zone", zoneId == null ? "" : zoneId).build().toString();
    }

    /** 1 to recommend acceleration, else 0. */
    public static int getAccelRecommendation() {
        return inited && !accelOpened && !accelAddresses.isEmpty() && netDelayMs >= HIGH_DELAY_MS ? 1 : 0;
    }

    public static String getVIPValidTime() {
        return vipValidTime;
    }
}
