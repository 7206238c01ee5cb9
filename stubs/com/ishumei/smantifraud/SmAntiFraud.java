// Stand-in for ShuMei's SmAntiFraud (device fingerprint, a server): create keeps the options and derives the device id
// locally, as the SHA-256 hex of the organisation, the ANDROID_ID and the package name; before create the id is "".
package com.ishumei.smantifraud;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SmAntiFraud {
    /** The options of the latest create. */
    public static volatile SmOption option;
    private static volatile String deviceId = "";

    public static class SmOption {
        public String organization;
        public String publicKey;
        public String channel;

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setPublicKey(String publicKey) {
            this.publicKey = publicKey;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }
    }

    private SmAntiFraud() {
    }

    public static void create(Context context, SmOption option) {
        SmAntiFraud.option = option;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(
                    (option.organization + ":" + androidId + ":" + context.getPackageName()).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            deviceId = hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getDeviceId() {
        return deviceId;
    }
}
