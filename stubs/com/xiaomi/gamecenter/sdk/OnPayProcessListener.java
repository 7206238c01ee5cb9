// Stand-in for the Xiaomi game centre SDK (com.xiaomi.gamecenter.sdk): payment answer callback.
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
