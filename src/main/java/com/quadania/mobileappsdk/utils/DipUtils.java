/*
 * Converts dp to pixels, rounding half up; for example, 3 dp at density 1.5 gives 4.5, plus 0.5,
 * so 5.
 */
package com.quadania.mobileappsdk.utils;

import android.content.Context;

public final class DipUtils {

    private DipUtils() {
    }

    public static int dip2px(int dip, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }
}
