/*
 * Wraps an Android Network so accelerator code can read its NetworkInfo and bind UDP sockets to
 * it. Equality and hashing follow the wrapped Network, so two bindings of the same network are
 * treated as one.
 */
package com.dalvolin.common.wifiaccel;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.annotation.NonNull;

import com.dalvolin.common.IoUtils;

import java.net.DatagramSocket;

/**
 * 将 Network 适配为 {@link AccelTypes.NetworkAdapter} 接口类
 */
public class NetworkBinding implements AccelTypes.NetworkAdapter {

    @NonNull
    private final Network network;

    public NetworkBinding(@NonNull Network network) {
        this.network = network;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public NetworkInfo getNetworkInfo(@NonNull Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no ConnectivityManager available, the result is null rather than an exception, so
        // callers must handle null.
        if (cm == null) {
            return null;
        }
        return cm.getNetworkInfo(network);
    }

    @Override
    public void bindSocket(@NonNull DatagramSocket socket) throws AccelTypes.AccelException {
        // Binding is done by SocketBinder, and failures come back as AccelException.
        SocketBinder.bind(socket, network);
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        // Compares the wrapped networks with IoUtils.isEqual rather than comparing references.
        if (other instanceof NetworkBinding) {
            NetworkBinding networkBinding = (NetworkBinding) other;
            return IoUtils.isEqual(this.network, networkBinding.network);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the network's own hash, so equal wrappers of the same Network land in the same hash
        // bucket.
        return network.hashCode();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public String toString() {
        return network.toString();
    }
}
