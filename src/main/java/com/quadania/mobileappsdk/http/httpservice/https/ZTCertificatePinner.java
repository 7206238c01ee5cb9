package com.quadania.mobileappsdk.http.httpservice.https;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.quadania.mobileappsdk.common.IZTLibBase;

import okhttp3.CertificatePinner;

@Keep
public final class ZTCertificatePinner {

    private ZTCertificatePinner() {
    }

    /**
     * Pins from the SDK config "config.https.pins" ("host=sha256/...,host=sha256/..."); null
     * when there are none.
     */
    public static CertificatePinner getCertificata(Context context) {
        String pins = IZTLibBase.getUserInfo().get("config.https.pins");
        if (TextUtils.isEmpty(pins)) {
            return null;
        }
        CertificatePinner.Builder builder = new CertificatePinner.Builder();
        for (String pin : pins.split(",")) {
            String[] pair = pin.trim().split("=", 2);
            if (pair.length == 2) {
                builder.add(pair[0], pair[1]);
            }
        }
        return builder.build();
    }
}
