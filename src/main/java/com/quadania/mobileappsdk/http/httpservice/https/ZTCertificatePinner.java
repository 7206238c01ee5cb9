/*
 * Supplies the CertificatePinner for the SDK's requests; it returns null for any context passed.
 */
package com.quadania.mobileappsdk.http.httpservice.https;

import android.content.Context;

import androidx.annotation.Keep;

import okhttp3.CertificatePinner;

@Keep
public final class ZTCertificatePinner {

    private ZTCertificatePinner() {
    }

    /**
     * The SDK ships no pinned certificates: no pinner can be built, so the caller keeps its own
     * trust manager.
     */
    public static CertificatePinner getCertificatePinner(Context context) {
        return null;
    }
}
