/*
 * Supplies trust managers and TLS socket factories. It gives one lazily created shared
 * ZTTrustManager, or a fresh one on request, and builds a factory from whatever trust manager is
 * passed in.
 */
package com.quadania.mobileappsdk.http.httpservice.https;

import androidx.annotation.Keep;

import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

@Keep
public final class ZTHttps {

    private static ZTTrustManager sTrustManager;

    private ZTHttps() {
    }

    /**
     * The shared trust manager, or a new one when asked.
     */
    public static synchronized ZTTrustManager getZtTrustManager(boolean newInstance) {
        if (newInstance) {
            return new ZTTrustManager();
        }
        if (sTrustManager == null) {
            sTrustManager = new ZTTrustManager();
        }
        return sTrustManager;
    }

    /**
     * A TLS socket factory checking with the given trust manager; the platform default if that
     * cannot be built (never null).
     */
    public static SSLSocketFactory createSSLSocketFactory(ZTTrustManager trustManager) {
        try {
            // If creating or initialising the context throws, the catch returns the default
            // factory, which checks against the default trust store instead of the given manager.
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            return sc.getSocketFactory();
        } catch (Exception e) {
            return (SSLSocketFactory) SSLSocketFactory.getDefault();
        }
    }
}
