// Stand-in for the Xiaomi game centre SDK (com.xiaomi.gamecenter.sdk): exit dialog answer callback.
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
