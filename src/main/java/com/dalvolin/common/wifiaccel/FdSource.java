/*
 * Supplies a socket file descriptor, or throws AccelException carrying a code.
 */
package com.dalvolin.common.wifiaccel;

import android.content.Context;

public interface FdSource {

    int getFd(Context context) throws AccelTypes.AccelException;

}
