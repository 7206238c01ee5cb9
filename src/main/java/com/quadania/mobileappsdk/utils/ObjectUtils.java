/*
 * Holds one static emptiness test that checks the common container types in turn and treats any
 * other non-null object as not empty.
 */
package com.quadania.mobileappsdk.utils;

import java.util.Collection;
import java.util.Map;

public final class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * False for null, an empty char sequence, collection, map or array.
     */
    public static boolean isNotEmpty(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() > 0;
        }
        if (obj instanceof Collection) {
            return !((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return !((Map<?, ?>) obj).isEmpty();
        }
        if (obj.getClass().isArray()) {
            return java.lang.reflect.Array.getLength(obj) > 0;
        }
        // Every other type counts as not empty; for example, isNotEmpty(0) and isNotEmpty(new
        // Object()) both return true.
        return true;
    }
}
