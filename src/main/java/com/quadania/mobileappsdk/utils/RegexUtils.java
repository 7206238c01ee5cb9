/*
 * Splits text by a regular expression without failing on null.
 */
package com.quadania.mobileappsdk.utils;

public final class RegexUtils {

    private RegexUtils() {
    }

    /**
     * Splits input by the regex; null or empty input gives an empty array.
     */
    public static String[] getSplits(String input, String regex) {
        if (input == null || input.isEmpty()) {
            return new String[0];
        }
        // Trailing empty parts are dropped, so "a,b,," split by "," gives two parts.
        return input.split(regex);
    }
}
