/*
 * Reports device model, Android id and the first usable IPv4 and hardware addresses through an
 * eagerly built singleton; the network lookups swallow every failure and return an empty string.
 */
package com.quadania.mobileappsdk.common;

import android.os.Build;

import androidx.annotation.Keep;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device model, id and network addresses of this device.
 */
@Keep
public final class ZTDeviceInfo {

    private static final ZTDeviceInfo INSTANCE = new ZTDeviceInfo();

    private ZTDeviceInfo() {
    }

    public static ZTDeviceInfo getInstance() {
        return INSTANCE;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Reads through the adapter's application context, so IZTLibBase.newInstance must have run;
     * otherwise getInstance() is null and this throws.
     */
    public String getDeviceId() {
        return ZTDeviceUtil.getDeviceUdid(IZTLibBase.getInstance().getContext());
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback; "" when none.
     */
    public String getAppIp() {
        try {
            // Interfaces are scanned in the order the system lists them, and the first one that is
            // up and not loopback with an IPv4 address wins; a null interface list makes
            // Collections.list throw, and the catch gives "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * The hardware address of the first non-loopback interface that has one, as aa:bb:..; "" when none.
     */
    public String getAppMac() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // Unlike getAppIp, this does not check isUp, so an interface that is down can
                // still supply the address.
                if (ni.isLoopback() || mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    // Puts a colon before every byte but the first; %02x prints each byte as two
                    // lowercase hex digits, so bytes 0x02 and 0xAB give 02:ab.
                    sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
