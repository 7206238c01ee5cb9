package com.quadania.ztgameframework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Keep;

import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.evvenia.gup.sharesdk.wx.WXCBBroadcastReceiver;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONObject;

/**
 * WeChat's answers arrive here: initWXApi (the subclass's) makes mIWXAPI and hands it the Intent,
 * which calls onReq or onResp. A login answer goes to the share plugin as the WXCALLBACK broadcast
 * (JSONDATA, CODE 0 ok / -1 cancel / -2 error), a share answer as its share result.
 */
@Keep
public class ZTWXEntryActivity extends Activity implements IWXAPIEventHandler {
    protected IWXAPI mIWXAPI;

    /**
     * Hands WeChat's Intent on and closes, so nothing is shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWXApi();
        // 直接退出
        finish();
    }

    /**
     * Makes mIWXAPI with the app's WeChat app id and calls its handleIntent(getIntent(), this).
     */
    public void initWXApi() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (mIWXAPI != null) {
            mIWXAPI.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        int code = baseResp.errCode == BaseResp.ErrCode.ERR_OK ? 0 : baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? -1 : -2;
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            String data = code == -1 ? "授权取消" : "授权失败(" + baseResp.errCode + ")";
            if (code == 0) {
                JSONObject json = new JSONObject();
                try {
                    json.put("code", ((SendAuth.Resp) baseResp).code);
                } catch (Exception e) {
                }
                data = json.toString();
            }
            sendBroadcast(new Intent(WXCBBroadcastReceiver.WXCALLBACK_ACTIONNAME).setPackage(getPackageName())
                    .putExtra(WXCBBroadcastReceiver.JSONDATA, data).putExtra(WXCBBroadcastReceiver.CODE, code));
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            String msg = code == 0 ? "微信分享成功" : code == -1 ? "微信分享取消" : "微信分享失败(" + baseResp.errCode + ")";
            MPlatform.marsShareSendMessage(code == -2 ? -4 : code, MPlatform.actionType, msg);
        }
    }
}
