/*
 * Static helpers: one avoids needless visibility changes on a view, and the other removes
 * duplicate strings from an array.
 */
package com.bytedance.sdk.open.common;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class d {

    /**
     * reduce call to {@link View#setVisibility(int)}
     *
     * @param visibility one of {@link View#VISIBLE}, {@link View#INVISIBLE} or {@link View#GONE}
     */
    public static void a(View v, int visibility) {
        // Does nothing for a null view, for an unchanged value, or for any int other than the
        // three visibility constants.
        if (v != null && v.getVisibility() != visibility && isVisibilityValue(visibility)) {
            v.setVisibility(visibility);
        }
    }

    public static String[] a(String[] scopes) {
        try {
            if (scopes != null && scopes.length > 0) {
                List<String> scopelist = new ArrayList<>(Arrays.asList(scopes));
                HashSet<String> scopeSet = new HashSet<>(scopelist);
                // The set drops repeats and keeps no order, so {"a","b","a"} yields two entries in
                // hash order. Null or empty input comes back unchanged.
                scopes = scopeSet.toArray(new String[] {});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scopes;
    }

    private static boolean isVisibilityValue(int visibility) {
        return visibility == View.VISIBLE ||
                visibility == View.GONE ||
                visibility == View.INVISIBLE;
    }
}
