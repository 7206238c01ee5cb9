// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk). WeChat is "installed" when the package
// com.tencent.mm is (its version code is the API level it supports); sendReq hands a request to
// WeChat only then, and keeps it in sentRequests for a reader. WeChat's answers come back as an
// Intent to the app's entry activity, whose handleIntent turns the extras (BaseResp.toBundle) into
// onReq/onResp calls.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    /** Every request handed to WeChat, in order. */
    public static final List<BaseReq> sentRequests = Collections.synchronizedList(new ArrayList<BaseReq>());

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        // The appId is dropped here, while the OpenSDK binds the handle to it.
        return new Api(context.getApplicationContext());
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private boolean detached;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            // Only checks the id here, while the OpenSDK's registerApp also announces the app to
            // WeChat.
            return !detached && appId != null && appId.length() > 0;
        }

        private PackageInfo wechat() {
            try {
                return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        @Override
        public boolean isWXAppInstalled() {
            return wechat() != null;
        }

        @Override
        public int getWXAppSupportAPI() {
            PackageInfo info = wechat();
            return info == null ? 0 : (int) info.getLongVersionCode();
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (detached || req == null || !isWXAppInstalled()) {
                return false;
            }
            // No checkArgs runs and WeChat is never opened: the request only lands in
            // sentRequests, while the OpenSDK checks it and launches WeChat.
            sentRequests.add(req);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (detached || extras == null || handler == null) {
                return false;
            }
            BaseResp resp;
            switch (extras.getInt(BaseResp.KEY_COMMAND_TYPE, 0)) {
                case ConstantsAPI.COMMAND_SENDAUTH:
                    resp = new SendAuth.Resp();
                    break;
                case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                    resp = new SendMessageToWX.Resp();
                    break;
                case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                    ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
                    req.fromBundle(extras);
                    handler.onReq(req);
                    return true;
                default:
                    return false;
            }
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }

        @Override
        public void detach() {
            detached = true;
        }
    }
}
