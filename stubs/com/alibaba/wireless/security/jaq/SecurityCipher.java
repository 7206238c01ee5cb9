// Stand-in for Alibaba security (JAQ) SecurityCipher: AES-128/CBC/PKCS5 (javax.crypto) under a key derived from the
// key name (SHA-256), a random IV ahead of the ciphertext; strings as UTF-8 in, Base64 out.
package com.alibaba.wireless.security.jaq;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityCipher {
    /** The key name of the SDK's own key, which atlasEncryptString uses. */
    static final String ATLAS_KEY = "atlas";
    private static final int IV_LENGTH = 16;

    public SecurityCipher(Context context) {
    }

    public String encryptString(String data, String key) throws JAQException {
        if (data == null) {
            throw new JAQException(JAQException.INVALID_PARAMETER, "no data");
        }
        return Base64.encodeToString(encryptBinary(data.getBytes(StandardCharsets.UTF_8), key), Base64.NO_WRAP);
    }

    public String decryptString(String data, String key) throws JAQException {
        if (data == null) {
            throw new JAQException(JAQException.INVALID_PARAMETER, "no data");
        }
        byte[] raw;
        try {
            raw = Base64.decode(data, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new JAQException(JAQException.CRYPTO_FAILED, "not Base64: " + e.getMessage());
        }
        return new String(decryptBinary(raw, key), StandardCharsets.UTF_8);
    }

    public String atlasEncryptString(String data) throws JAQException {
        return encryptString(data, ATLAS_KEY);
    }

    public byte[] encryptBinary(byte[] data, String key) throws JAQException {
        if (data == null) {
            throw new JAQException(JAQException.INVALID_PARAMETER, "no data");
        }
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        byte[] sealed = run(Cipher.ENCRYPT_MODE, key, iv, data, 0, data.length);
        byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
        System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
        return out;
    }

    public byte[] decryptBinary(byte[] data, String key) throws JAQException {
        if (data == null || data.length <= IV_LENGTH) {
            throw new JAQException(JAQException.INVALID_PARAMETER, "no ciphertext");
        }
        return run(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, IV_LENGTH), data, IV_LENGTH, data.length - IV_LENGTH);
    }

    private static byte[] run(int mode, String key, byte[] iv, byte[] data, int offset, int length) throws JAQException {
        if (key == null || key.isEmpty()) {
            throw new JAQException(JAQException.INVALID_PARAMETER, "no key");
        }
        try {
            byte[] secret = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(secret, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data, offset, length);
        } catch (GeneralSecurityException e) {
            throw new JAQException(JAQException.CRYPTO_FAILED, e.toString());
        }
    }
}
