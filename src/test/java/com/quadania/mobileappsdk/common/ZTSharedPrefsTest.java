/*
 * Checks that ZTSharedPrefs keeps the default file and a named file apart: the same key holds its
 * own value in each, and a file never written to gives an empty string.
 */
package com.quadania.mobileappsdk.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZTSharedPrefsTest {

    @Test
    public void namedFileAndDefaultFileKeepTheirOwnValues() {
        Context context = RuntimeEnvironment.getApplication();
        ZTSharedPrefs.putPair(context, "nick", "in default");
        ZTSharedPrefs.putPair(context, "nick", "in user", "user");
        assertEquals("in default", ZTSharedPrefs.getString(context, "nick"));
        assertEquals("in user", ZTSharedPrefs.getString(context, "nick", "user"));
        assertEquals("", ZTSharedPrefs.getString(context, "nick", "other"));
    }
}
