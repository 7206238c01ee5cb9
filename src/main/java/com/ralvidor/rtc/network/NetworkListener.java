/*
 * Callbacks that NetworkStateReceiver invokes on connectivity changes after its first broadcast.
 */
package com.ralvidor.rtc.network;

/**
 * 网路状态回调
 */

public interface NetworkListener {
    void onNetworkDisconnected();

    void onNetworkConnected(NetworkUtils.NetworkState networkConnectedState);
}
