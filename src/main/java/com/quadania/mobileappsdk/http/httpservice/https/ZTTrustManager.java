package com.quadania.mobileappsdk.http.httpservice.https;

import androidx.annotation.Keep;

import com.quadania.mobileappsdk.datasdk.internal.https.GADCSSLContext;

/**
 * The SDK's trust manager: the platform's default certificate checks of GADCTrustManager.
 */
@Keep
public class ZTTrustManager extends GADCSSLContext.GADCTrustManager {
}
