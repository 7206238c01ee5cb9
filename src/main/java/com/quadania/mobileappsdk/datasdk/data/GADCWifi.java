/*
 * Collects network identity and connection details into the inherited dataMap. These are the MAC
 * from GADCAppUnid, an integer network class, the Wi-Fi state and, when connection info exists,
 * the SSID, BSSID, signal level, link speed and IPv4 and IPv6 addresses. getCurrentNetType and
 * getIp are public, so callers can read single values without a full build. getLocalIpV6 caches a
 * non-empty result in a field, so interfaces are walked only until some IPv6 address is found.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;
import com.quadania.mobileappsdk.datasdk.internal.GADCLog;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Enumeration;

public class GADCWifi extends GADCIData {

    public GADCWifi(Context ctx) {
        super(ctx);
    }

    @Override
    public GADCHashMap build() {
        // The map is reused across calls, so it is cleared first to drop keys such as ssid when
        // the current connection does not supply them.
        dataMap.clear();

        dataMap.put("mac", GADCAppUnid.getMac(context));
        dataMap.put("net_type", getCurrentNetType());

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            // Stores the raw WifiManager state constant, not a boolean.
            dataMap.put("wifi_status", wifiManager.getWifiState());
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null) {
                if (info.getSSID() != null) {
                    // The platform reports the SSID wrapped in double quotes; removing every quote
                    // turns "\"Home\"" into Home.
                    dataMap.put("ssid", info.getSSID().replaceAll("\"", ""));
                }
                dataMap.put("bssid", info.getBSSID());
                // With 100 levels, calculateSignalLevel maps the dBm RSSI onto a 0..99 scale.
                dataMap.put("rssi", WifiManager.calculateSignalLevel(info.getRssi(), 100));
                dataMap.put("wifi_speed", info.getLinkSpeed());
                // getIpAddress packs IPv4 into an int; see intToIp for the byte order.
                dataMap.put("inner_ip", intToIp(info.getIpAddress()));
                dataMap.put("ipv6", getLocalIpV6());
            }
        }
        return dataMap;
    }

    /**
     * 获取当前网络类型
     */
    public int getCurrentNetType() {
        // Result codes: 0 when there is no active or connected network, for other transport types,
        // or on exception; 1 for Wi-Fi; 2 to 5 for mobile by subtype.
        int netType = 0;
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isConnected()) {
                return netType;
            }
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = 1;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                String subtypeName = networkInfo.getSubtypeName();
                // Nework type
                int networkType = networkInfo.getSubtype();
                // GPRS/EDGE/CDMA/1xRTT/iDEN map to 2, UMTS/EVDO/HSPA-family/eHRPD map to 3, LTE
                // maps to 4, and NR maps to 5.
                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        // 联通2g
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        netType = 2;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        // 电信
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        netType = 3;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        // 联通3g
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        netType = 3;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        // LTE是3g到4g的过渡，是3.9G的全球标准
                        netType = 4;
                        break;
                    case TelephonyManager.NETWORK_TYPE_NR:
                        // NR (5G)
                        netType = 5;
                        break;
                    // Every unlisted subtype yields 3 whatever its name. A null subtypeName throws
                    // here, and the catch leaves netType at 0.
                    default:
                        // 中国移动 联通 电信 三种3G制式；其他未知类型也按3G处理
                        if (subtypeName.equalsIgnoreCase("TD-SCDMA") || subtypeName.equalsIgnoreCase("WCDMA")
                                || subtypeName.equalsIgnoreCase("CDMA2000")) {
                            netType = 3;
                        } else {
                            netType = 3;
                        }
                        break;
                }
            }
        } catch (Exception e) {

        }
        return netType;
    }

    /**
     * 获得手机目前连接的WiFi IP
     */
    public String getIp() {
        // Returns null when WifiManager is unavailable; otherwise the current Wi-Fi IPv4 as dotted
        // text.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ip = null;
        if (wifiManager != null) {
            ip = intToIp(wifiManager.getConnectionInfo().getIpAddress());
        }
        return ip;
    }

    private String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    /**
     * An empty value means not yet found, so a call that found no address retries on the next
     * call.
     */
    private String m_ipv6;
    public String getLocalIpV6() {
        try {
            if(!TextUtils.isEmpty(m_ipv6)){
                return m_ipv6;
            }
            StringBuilder builder=new StringBuilder();
            // Walks every interface and every address and keeps non-loopback IPv6 addresses, each
            // followed by a comma, so a non-empty result ends with ",".
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Debug output only; these lines do not affect the result.
                    GADCLog.d("ip1       "+inetAddress);
                    GADCLog.d("ip1  "+inetAddress.getHostAddress());
                    GADCLog.d("getHostName  "+inetAddress.getHostName());
                    GADCLog.d("getCanonicalHostName  "+inetAddress.getCanonicalHostName());
                    GADCLog.d("getAddress  "+Arrays.toString(inetAddress.getAddress()));
                    GADCLog.d("getHostAddress  "+inetAddress.getHostAddress());
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet6Address) {

                        builder.append(inetAddress.getHostAddress());
                        builder.append(",");
                    }
                }
            }
            m_ipv6=builder.toString();
            return m_ipv6;

        } catch (Throwable ex) {
            Log.e("IP Address", ex.toString());
        }
        return "";
    }

    private String inToIPv6(String str) {
        try {
            if (str != null && str.contains("%")) {
                String[] parts = str.split("%");
                if (parts != null) {
                    str = parts[0];
                }
                if (str != null && str.contains(":")) {
                    String[] ipv6Array = str.split(":");
                    if (ipv6Array != null && (ipv6Array.length == 6 || ipv6Array.length == 8) 
                    		&& !ipv6Array[0].contains("fe") && !ipv6Array[0].contains("fc")) {
                        return str;
                    }
                }
            }
        } catch (Throwable t) {
        }
        return "0.0.0.0";
    }

}
