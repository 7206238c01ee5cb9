// Stand-in for the Xiaomi game centre SDK (com.xiaomi.gamecenter.sdk): sign-in answer callback.
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public interface OnLoginProcessListener {
    void finishLoginProcess(int code, MiAccountInfo info);
}
