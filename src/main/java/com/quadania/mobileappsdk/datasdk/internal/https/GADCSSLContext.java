/*
 * Builds a TLS socket factory whose certificate checks go to the platform's default X509 trust
 * manager. createSSLSocketFactory initialises an SSLContext with no key managers, so no client
 * certificate is presented, and with a single GADCTrustManager. That trust manager looks up the
 * default trust manager from the system key store on each check and forwards the chain to it.
 */
package com.quadania.mobileappsdk.datasdk.internal.https;

import com.quadania.mobileappsdk.datasdk.internal.GADCLog;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class GADCSSLContext {

    public static SSLSocketFactory createSSLSocketFactory() {
        // Stays null when any step below throws, so callers get null rather than an exception and
        // must check for it.
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{new GADCTrustManager()}, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Throwable e) {
            GADCLog.e(e, "error in https tls building");
        }
        return ssfFactory;
    }


    public static class GADCTrustManager implements X509TrustManager {

        // 使用系统默认的证书校验
        private X509TrustManager getDefaultTrustManager() throws CertificateException {
            try {
                // Initialising with a null KeyStore makes the factory use the system's default
                // trusted CA store. The first X509 manager it returns is used, and a new one is
                // fetched on every call.
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager trustManager : factory.getTrustManagers()) {
                    if (trustManager instanceof X509TrustManager) {
                        return (X509TrustManager) trustManager;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
            throw new CertificateException("no default X509TrustManager");
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            getDefaultTrustManager().checkClientTrusted(chain, authType);
        }
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            getDefaultTrustManager().checkServerTrusted(chain, authType);
        }
        public X509Certificate[] getAcceptedIssuers() {
            try {
                return getDefaultTrustManager().getAcceptedIssuers();
            } catch (CertificateException e) {
                // On lookup failure an empty array is returned, because this method's signature
                // allows no checked exception.
                return new X509Certificate[0];
            }
        }
    }
}
