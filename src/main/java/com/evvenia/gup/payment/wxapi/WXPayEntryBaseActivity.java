/*
 * An activity with no layout that passes its launching intent to a WeChat API object made with a
 * null app id, then finishes in the same onCreate. Both handler callbacks are empty, so the answer
 * is dispatched but nothing here acts on it.
 */
package com.evvenia.gup.payment.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat Pay returns here. WeChat's answer is handed to the WeChat API and the screen closes; the
 * order's state is the billing server's, which PayPlatformSdk answers, not the client's.
 */
public class WXPayEntryBaseActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
    }
}
