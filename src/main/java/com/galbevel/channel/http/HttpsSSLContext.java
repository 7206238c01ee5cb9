package com.galbevel.channel.http;

import com.quadania.mobileappsdk.http.httpservice.https.ZTHttps;

import javax.net.ssl.SSLSocketFactory;

/**
 * TLS for HttpManager, checked with the platform's trust anchors.
 * (Until the data SDK's GADCSSLContext builds, this takes the SDK http layer's factory; it then
 * becomes GADCSSLContext.)
 */
public class HttpsSSLContext {

    public static SSLSocketFactory createSSLSocketFactory() {
        return ZTHttps.createSSLSocketFactory(ZTHttps.getZtTrustManager(false));
    }
}
