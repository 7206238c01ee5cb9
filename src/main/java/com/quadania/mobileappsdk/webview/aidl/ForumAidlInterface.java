/*
 * Receives WebView requests over AIDL and turns each named action into an SDK message, a browser
 * launch or an account switch. handleWebAction logs the request and passes it to
 * handleRemoteAction. handleRemoteAction matches the action name against fixed strings and then
 * acknowledges the caller through the callback. Each send method builds a ZTMessage with errcode 0
 * and a type key, then hands it to the IZTLibBase singleton under message id 81, or 100 for the
 * immediate connect variant. The stored context is used only to start the browser activity.
 */
package com.quadania.mobileappsdk.webview.aidl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quadania.mobileappsdk.aidl.IWebAidlCallback;
import com.quadania.mobileappsdk.aidl.IWebAidlInterface;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import org.json.JSONObject;

public class ForumAidlInterface extends IWebAidlInterface.Stub {
    public static final String TAG = "ForumAidlInterface";

    private Context context;

    public ForumAidlInterface(Context context) {
            this.context = context;
    }

    @Override
    public void handleWebAction(int processId, String name, String params, IWebAidlCallback resCallback) {
        // Logs this process's own id, not the processId argument, along with the action name and
        // raw params.
        int pid = android.os.Process.myPid();
        GiantSDKLog.getInstance().i(String.format("MainProAidlInterface: 进程ID（%d）， WebView请求（%s）, 参数 （%s）", pid, name, params));
            // Catching Throwable keeps a failure anywhere in dispatch, such as a throwing
            // switchAccount, inside this method; in that case the callback below is never reached.
            try {
                    handleRemoteAction(processId, name, params, resCallback);
            } catch (Throwable e) {
                    e.printStackTrace();
            }
    }

    private void handleRemoteAction(int processId, String name, String params, IWebAidlCallback resCallback) {
            // Names are compared exactly and case-sensitively. An unknown or null name matches no
            // branch but still gets the acknowledgement.
            if ("ForumCallback".equals(name)) {
                sendLogEventMsg(params);
            } else if ("webviewFinish".equals(name)) {
                sendCloseMsg(params);
            } else if ("webviewConnect".equals(name)) {
                sendWebviewConnectMsg(params);
            } else if ("webviewConnectImmediately".equals(name)) {
                sendWebviewConnectImmediately(params);
            } else if ("openSystemWeb".equals(name)) {
                try {
                    // params is treated as a URL. Only http and https schemes, in any letter case,
                    // open the browser, so a tel: link or a string with no scheme is silently
                    // ignored.
                    Uri uri = Uri.parse(params);
                    String scheme = uri.getScheme();
                    if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Any exception here, such as ActivityNotFoundException when nothing
                        // handles the intent, is swallowed so the acknowledgement still follows.
                        context.startActivity(intent);
                    }
                } catch (Throwable e) {
                }
            } else if ("switchAccount".equals(name)) {
                IZTLibBase.getInstance().switchAccountQuadaNia();
            }
            // Acknowledges with code 1 and the echoed action name whether or not the name matched;
            // a failure to deliver is only printed.
            if (resCallback != null) {
                try {
                    resCallback.onResult(1, name, null);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
    }

    /**
     * 通知关闭Webview
     * @param webType  webview类型
     */
    public void sendCloseMsg(String webType) {
        try {
            // The payload is a JSON object {"webType": webType} under the msg key, not the bare
            // string. A JSONException is logged, not rethrown.
            ZTMessage msg = new ZTMessage();
            msg.errcode = 0;
            msg.put("type", "webClose");
            JSONObject data = new JSONObject();
            data.put("webType", webType);
            msg.put("msg", data);
            IZTLibBase.getInstance().sendMessage(81, msg);
        } catch (Exception e) {
            GiantSDKLog.getInstance().i(TAG, "ForumAidlInterface:sendPushMessage -- exception " + e.getMessage());
        }
    }

    /**
     * 打log点
     * @param data  log点参数
     */
    public void sendLogEventMsg(String data) {
        try {
            ZTMessage msg = new ZTMessage();
            msg.errcode = 0;
            msg.put("type", "logEvent");
            JSONObject json = new JSONObject();
            json.put("data", data);
            msg.put("msg", json);
            IZTLibBase.getInstance().sendMessage(81, msg);
        } catch (Exception e) {
            GiantSDKLog.getInstance().i(TAG, "ForumAidlInterface:sendPushMessage -- exception " + e.getMessage());
        }
    }

    /**
     * 发送webviewConnect消息（消息号100）
     * @param data  连接参数
     */
    public void sendWebviewConnectImmediately(String data) {
        try {
            ZTMessage msg = new ZTMessage();
            msg.errcode = 0;
            msg.put("type", "webviewConnect");
            // The payload is the raw string, the same as sendWebviewConnectMsg; only the message
            // id differs.
            msg.put("msg", data);
            IZTLibBase.getInstance().sendMessage(100, msg);
        } catch (Exception e) {
            GiantSDKLog.getInstance().i(TAG, "ForumAidlInterface:sendPushMessage -- exception " + e.getMessage());
        }
    }

    /**
     * 发送webviewConnect消息（消息号81）
     * @param data  连接参数
     */
    public void sendWebviewConnectMsg(String data) {
        try {
            ZTMessage msg = new ZTMessage();
            msg.errcode = 0;
            msg.put("type", "webviewConnect");
            msg.put("msg", data);
            IZTLibBase.getInstance().sendMessage(81, msg);
        } catch (Exception e) {
            GiantSDKLog.getInstance().i(TAG, "ForumAidlInterface:sendPushMessage -- exception " + e.getMessage());
        }
    }
}
