/*
 * Delegates MD5 hashing unchanged to ZTGiantCommonUtils.getMD5Str, so that method's null and
 * charset behaviour applies.
 */
package com.quadania.mobileappsdk.sdk;

import androidx.annotation.Keep;

import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;

@Keep
public final class Md5Util {

    private Md5Util() {
    }

    public static String strMD5(String str) {
        return ZTGiantCommonUtils.getMD5Str(str);
    }
}
