// Stand-in for Alibaba security (JAQ) SecurityStorage: values kept in SharedPreferences, encrypted with
// SecurityCipher under a key named after the app's package.
package com.alibaba.wireless.security.jaq;

import android.content.Context;
import android.content.SharedPreferences;

public class SecurityStorage {
    private final SharedPreferences prefs;
    private final SecurityCipher cipher;
    private final String storageKey;

    public SecurityStorage(Context context) {
        prefs = context.getSharedPreferences("jaq_security_storage", Context.MODE_PRIVATE);
        cipher = new SecurityCipher(context);
        storageKey = context.getPackageName();
    }

    /** The value put under key, or null when there is none. */
    public String getString(String key) throws JAQException {
        String sealed = prefs.getString(checked(key), null);
        return sealed == null ? null : cipher.decryptString(sealed, storageKey);
    }

    public void putString(String key, String value) throws JAQException {
        prefs.edit().putString(checked(key), cipher.encryptString(value, storageKey)).apply();
    }

    public void removeString(String key) throws JAQException {
        prefs.edit().remove(checked(key)).apply();
    }

    private static String checked(String key) throws JAQException {
        if (key == null || key.isEmpty()) {
            throw new JAQException(JAQException.INVALID_PARAMETER, "no key");
        }
        return key;
    }
}
