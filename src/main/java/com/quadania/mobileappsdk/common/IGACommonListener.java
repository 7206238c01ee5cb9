/*
 * Lets a caller receive one asynchronous outcome through a single callback method.
 */
package com.quadania.mobileappsdk.common;

import androidx.annotation.Keep;

/**
 * Generic result callback: request code, result code (0 ok) and a text answer.
 */
@Keep
public interface IGACommonListener {
    void onFinished(int requestCode, int resultCode, String result);
}
