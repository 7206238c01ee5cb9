/*
 * Parses a hexadecimal string into bytes, two characters per byte, returning null for null or
 * empty input.
 */
package com.taldarix.sdk.proguard;

import android.text.TextUtils;

public class HexUtils {

    /**
     * 将16进制字符串转换成字节数组
     * @param hex 十六进制字符串
     * @return 字节数组
     */
    public static byte[] hexToBytes(String hex) {
        if (TextUtils.isEmpty(hex)) {
            return null;
        }
        hex = hex.toLowerCase();
        byte[] bytes = new byte[hex.length() >> 1];
        int i = 0;
        for (int j = 0; j < hex.length(); j++) {
            if (i > hex.length() - 1) break;

            // The high digit is shifted left four bits and OR'd with the low digit: "1aff" gives
            // 1<<4|10 = 26 (0x1a), then 0xff.
            bytes[j] = (byte) ((byte) (0xff & Character.digit(hex.charAt(i), 16)) << 4
                    | (byte) (0xff & Character.digit(hex.charAt(i + 1), 16)));
            i += 2;
        }

        return bytes;
    }
}
