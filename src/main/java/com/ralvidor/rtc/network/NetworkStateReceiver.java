/*
 * Tracks connectivity through one shared BroadcastReceiver, registered on the application context
 * for the system connectivity action and a custom action string. register resets initialized, so
 * the first broadcast afterwards only records conn and state. Later broadcasts update both and
 * call the single stored NetworkListener while registered is true. unregister clears that flag
 * before removing the receiver, so callbacks stop even if removal fails.
 */
package com.ralvidor.rtc.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.ralvidor.rtc.utils.Logger;

/**
 * 网络状态监听
 */

public class NetworkStateReceiver extends BroadcastReceiver {

    /**
     * The instance register hands to the system; onReceive overwrites it with the receiving
     * instance, and clearReceiver drops it.
     */
    private static BroadcastReceiver receiver = null;
    private static boolean initialized;
    private static boolean registered;
    private static boolean conn = true;
    /**
     * NOT when disconnected, otherwise whatever NetworkUtils.getNetworkState returns; it is only
     * passed to onNetworkConnected.
     */
    private static NetworkUtils.NetworkState state;
    private static NetworkListener listener;

    /**
     * Drops the reference without unregistering, so a later unregister does nothing.
     */
    public static void clearReceiver() {
        if (receiver != null) {
            receiver = null;
        }
    }

    public static void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("voice.android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        initialized = false;
        // The application context keeps the registration from being tied to an Activity. The
        // system connectivity broadcast is sticky, so the current state usually arrives right
        // after this call.
        context.getApplicationContext().registerReceiver(getReceiver(), intentFilter);
        registered = true;
    }

    public static void setListener(NetworkListener listener) {
        // The first non-null listener is kept and later calls are ignored; no method here clears
        // it.
        if (NetworkStateReceiver.listener == null) {
            NetworkStateReceiver.listener = listener;
        }
    }

    private static BroadcastReceiver getReceiver() {
        if (receiver == null) {
            synchronized (NetworkStateReceiver.class) {
                if (receiver == null) {
                    receiver = new NetworkStateReceiver();
                }
            }
        }
        return receiver;
    }

    public static void unregister(Context context) {
        if (receiver != null) {
            try {
                registered = false;
                context.getApplicationContext().unregisterReceiver(receiver);
            } catch (Exception e) {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, for example on a second unregister; it is printed and ignored.
                e.printStackTrace();
            }
        }
    }


    private void notifyListener() {
        if (!registered || listener == null) {
            return;
        }
        if (conn) {
            listener.onNetworkConnected(state);
        } else {
            listener.onNetworkDisconnected();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action;
        // Whichever instance receives becomes the one unregister removes.
        NetworkStateReceiver.receiver = this;
        if (intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION) || intent.getAction().equalsIgnoreCase("voice.android.net.conn.CONNECTIVITY_CHANGE")) {
            if (!NetworkUtils.isConnected(context)) {
                conn = false;
                state = NetworkUtils.NetworkState.NOT;
                action = "no network connect.";
            } else {
                conn = true;
                state = NetworkUtils.getNetworkState(context);
                action = "network connect successful.";
            }
            Logger.info("NetworkStateReceiver", action);
            // the first broadcast after registering only records the state
            if (initialized) {
                notifyListener();
            }
            initialized = true;
        }
    }
}
