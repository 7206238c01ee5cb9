/*
 * Unchecked exception carrying only a message, so callers need not declare or catch it.
 */
package com.quadania.mobileappsdk.http.httpservice.utils;

import androidx.annotation.Keep;

@Keep
public class ZTRequestUrlEmptyException extends RuntimeException {
    public ZTRequestUrlEmptyException(String message) {
        super(message);
    }
}
