/*
 * Receives the Douyin SDK's result after an authorize or share request names this activity as its
 * callerLocalEntry, and passes that result on to Unity through CallUnityHelper. onCreate hands the
 * launching intent to the SDK, which calls onResp with a result or onErrorIntent for an intent it
 * cannot parse. Every onResp then reopens UnityPlayerActivity.
 */
package com.quadania.bob.social.douyinapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.quadania.bob.CallUnityHelper;
import com.quadania.bob.LogHelper;
import com.quadania.bob.UnityPlayerActivity;

public class DouYinEntryActivity extends Activity implements IApiEventHandler {
    /**
     * Created in onCreate and used only there, to parse the incoming intent.
     */
    DouYinOpenApi douYinApi;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        douYinApi = DouYinOpenApiFactory.create(this);
        douYinApi.handleIntent(getIntent(), this);

    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Share failures and authorization failures both reach Unity as text that starts with
        // error:, while a successful share sends an empty string.
        String str = "";
        // 4: share response
        if (resp.getType() == 4) {
            Share.Response shareResponse = (Share.Response) resp;
            str = "error:" + resp.getType() + "|取消分享" + "  code：" + shareResponse.errorCode + " 文案："
                    + shareResponse.errorMsg;
            if (shareResponse.errorCode == 0) {
                CallUnityHelper.getInstance().CallBack("ShareDouYinResult","");
            }else {
                LogHelper.logD(str);
                // Share failures are sent on the AppAuthDouYinResult channel rather than
                // ShareDouYinResult, so Unity's auth handler receives them.
                CallUnityHelper.getInstance().CallBack("AppAuthDouYinResult",str);
            }

        // 2: authorization response
        } else if (resp.getType() == 2) {
            Authorization.Response authResponse = (Authorization.Response) resp;
            if (!resp.isSuccess()) {
                str = "error:抖音授权失败" + authResponse.grantedPermissions;
                LogHelper.logD(str);
                CallUnityHelper.getInstance().CallBack("AppAuthDouYinResult",str);
            } else {
                str = "授权成功，获得权限：" + authResponse.grantedPermissions;
                LogHelper.logD(str);
                // On success Unity receives only the authCode; the granted permission list is just
                // logged.
                CallUnityHelper.getInstance().CallBack("AppAuthDouYinResult",authResponse.authCode);
            }

        }
        // Runs for every response type, including types that neither branch matches, and brings
        // the Unity activity back to the front.
        Intent intent = new Intent(DouYinEntryActivity.this, UnityPlayerActivity.class);
        startActivity(intent);

    }

    @Override
    public void onErrorIntent(Intent intent) {
        // Only shows a toast; Unity receives no callback on this path.
        Toast.makeText(this, "Intent错误数据", Toast.LENGTH_LONG).show();
    }
}
