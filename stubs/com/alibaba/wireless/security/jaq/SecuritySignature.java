// Stand-in for Alibaba security (JAQ) SecuritySignature: signatures from the key (javax.crypto HMAC over the UTF-8
// data, keyed with the key name's bytes), as lower-case hex: sign is HMAC-SHA1, atlasSign HMAC-SHA256.
package com.alibaba.wireless.security.jaq;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SecuritySignature {
    public SecuritySignature(Context context) {
    }

    public String sign(String data, String key) throws JAQException {
        return hmac("HmacSHA1", data, key);
    }

    public String atlasSign(String data, String key) throws JAQException {
        return hmac("HmacSHA256", data, key);
    }

    private static String hmac(String algorithm, String data, String key) throws JAQException {
        if (data == null || key == null || key.isEmpty()) {
            throw new JAQException(JAQException.INVALID_PARAMETER, "no data or key");
        }
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new JAQException(JAQException.CRYPTO_FAILED, e.toString());
        }
    }
}
