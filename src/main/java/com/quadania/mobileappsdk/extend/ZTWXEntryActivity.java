package com.quadania.mobileappsdk.extend;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Keep;

/**
 * 占位Activity, 启动后立即关闭
 */
@Keep
public class ZTWXEntryActivity extends Activity {

    /**
     * Closes immediately, so nothing is shown; onReq and onResp do nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 直接退出
        finish();
    }


    public void onReq(Object baseReq) {

    }

    public void onResp(Object baseResp) {

    }
}
