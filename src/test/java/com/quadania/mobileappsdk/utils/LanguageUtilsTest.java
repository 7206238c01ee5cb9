/*
 * Checks that getDefaultLanguage maps system locales to the SDK's own codes while config.login.h5
 * is "1". Once the flag is "0", an English locale gives zh-CN.
 */
package com.quadania.mobileappsdk.utils;

import static org.junit.Assert.assertEquals;

import android.os.LocaleList;

import com.quadania.mobileappsdk.common.IZTLibBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageUtilsTest {

    private static String defaultFor(String tag) {
        LocaleList.setDefault(new LocaleList(Locale.forLanguageTag(tag)));
        return LanguageUtils.getDefaultLanguage();
    }

    @Test
    public void overseasLanguageFollowsTheSystemLocale() {
        IZTLibBase.getUserInfo().set("config.login.h5", "1");
        try {
            assertEquals("zh-TW", defaultFor("zh-Hant-TW"));
            assertEquals("zh-TW", defaultFor("zh-HK"));
            assertEquals("zh-CN", defaultFor("zh-Hans-CN"));
            assertEquals("kr-KO", defaultFor("ko-KR"));
            assertEquals("en-US", defaultFor("en-US"));
        } finally {
            // Resetting the flag in finally keeps a failed assertion from leaving it set in the
            // shared static user info for later tests.
            IZTLibBase.getUserInfo().set("config.login.h5", "0");
        }
        assertEquals("zh-CN", defaultFor("en-US"));
    }
}
