/*
 * Concatenates the five strings in argument order and hashes the result; a null argument joins as
 * the text null.
 */
package com.quadania.bob;

import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;

/**
 * The game's sign key: the MD5 of the five values joined in order.
 */
public class BobMD5 {

    public static String encryptByMD5(String value1, String value2, String value3, String value4, String value5) {
        return ZTGiantCommonUtils.getMD5Str(value1 + value2 + value3 + value4 + value5);
    }
}
