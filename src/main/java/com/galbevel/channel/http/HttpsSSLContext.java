package com.galbevel.channel.http;

import com.quadania.mobileappsdk.datasdk.internal.https.GADCSSLContext;

/**
 * TLS for HttpManager: GADCSSLContext.createSSLSocketFactory() (platform trust, null on failure).
 */
public class HttpsSSLContext extends GADCSSLContext {
}
