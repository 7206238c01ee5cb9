/*
 * Holds one public static flag, false unless some caller sets it; the class cannot be
 * instantiated.
 */
package com.quadania.mobileappsdk.http.httpservice.https;

import androidx.annotation.Keep;

/**
 * Certificate pinning switch: when on, requests pin the certificates ZTCertificatePinner gives.
 */
@Keep
public final class ZTCerDownload {

    public static boolean ISOPENCERVALIDITY = false;

    private ZTCerDownload() {
    }
}
