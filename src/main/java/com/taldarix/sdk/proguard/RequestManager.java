/*
 * Launches requests as ACTION_VIEW intents built from a BaseReq and routes the replies back to
 * callers. sendRequest tags each request with an id derived from its hash and starts the activity.
 * By request type, it then either completes the callback at once or, for type 2, stores a
 * SendAuth.Resp in pendingResponses under that id. handleResponse later reads the "state" query
 * parameter from the returned intent's URI, runs the stored response and removes it.
 */
package com.taldarix.sdk.proguard;

import android.content.Intent;
import android.net.Uri;

import com.taldarix.sdk.callback.CallBack;
import com.taldarix.sdk.model.send.SendAuth;
import com.taldarix.sdk.model.send.SendOpen;
import com.taldarix.sdk.model.send.SendShare;
import com.taldarix.sdk.model.send.req.BaseReq;
import com.taldarix.sdk.model.send.resp.BaseResp;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 请求管理器
 * 请求时 通过queryParams 将回调放入JVM单例的容器里
 * 等到回调时 -> 从queryParams中拿到随机码 -> 从容器里取对应的回调 -> 执行回调
 */
public class RequestManager {
    /**
     * Shared across threads: sendRequest fills it and handleResponse drains it; keys are the
     * "send<id>" strings.
     */
    public static ConcurrentHashMap<String, BaseResp> pendingResponses = new ConcurrentHashMap<>();

    public RequestManager() {}

    public static RequestManager getInstance() {
        return RequestManagerHolder.getInstance();
    }

    /**
     * 处理回调
     */
    public void handleResponse(Intent intent){
        Uri uri = intent.getData();
        SdkLogger.logInfo("ReqManager","onResp-uri:" + uri);
        if (uri == null) {
            return;
        }
        String queryState = uri.getQueryParameter("state");
        // A missing state, or one that is not in the map, is ignored. The entry is removed after
        // handling, so a second reply with the same state does nothing.
        if (queryState != null && pendingResponses.containsKey(queryState)) {
            BaseResp resp = pendingResponses.get(queryState);
            if (resp != null) {
                resp.from(uri).to();
            }
            // 处理完之后 在容器里移除掉
            pendingResponses.remove(queryState);
        }
    }

    public void sendRequest(BaseReq req, CallBack callback){
        CallBack proxyCallback = callback;
        // A null callback is replaced by one that only logs, so later code can call onFail or
        // onSuccess without null checks.
        if(proxyCallback == null){
            proxyCallback = new CallBack() {
                @Override
                public void onFail(int code, String msg, Object extras) {
                    SdkLogger.logInfo("ReqManager", "proxy callback fail:"+code + ";" + msg + ";" + extras);
                }

                @Override
                public void onSuccess(String res, Object obj) {
                    SdkLogger.logInfo("ReqManager", "proxy callback success:" + res);
                }
            };
        }

        if (req == null) {
            proxyCallback.onFail(-10000 ,"req cant not be empty", null);
            return;
        }
        try {
            // check runs before any logging or launching; a ReqException it throws is reported
            // with its own code, message and data.
            req.check();
            SdkLogger.logInfo("ReqManager", "sendReq-req:" + req.toString()+ ";callBack=" + (proxyCallback != null));
            // 使用hash方式生成一个用来实现请求和回调的随机码
            int hashCode = req.hashCode();
            // Folding the high half into the low half and masking the sign bit gives a
            // non-negative id: hashCode -1 gives 0x7FFF0000 = 2147418112, so reqId is
            // "send2147418112". Equal hash codes give equal ids, so a later type-2 request with
            // the same id replaces the earlier map entry.
            int id = (hashCode ^ (hashCode >>> 16)) & Integer.MAX_VALUE;
            String reqId = "send"+id;
            String uriString = req.getUriString(reqId);
            SdkLogger.logInfo("ReqManager", "sendReq-uriString:" + uriString);
            Uri uri = Uri.parse(uriString);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            int flag = req.flags;
            // -1 means no flags were chosen; NEW_TASK is then needed because startActivity is
            // called on a context that may not be an Activity.
            if (flag == -1) {
                flag = Intent.FLAG_ACTIVITY_NEW_TASK;
            }
            intent.addFlags(flag);
            // Callbacks are set up only after startActivity returns; if launching throws, the
            // catch-all reports the failure and nothing is stored.
            AppContext.getContext().startActivity(intent);
            // 将回调处理方放在内存里缓存 key-> 随机码 , value -> 处理方
            // 目前只有 auth 有走活循环登记待处理方法的逻辑，其余都跟逻辑上都不需要这个，app直接执行完就可以直接走回调了
            if (1 == req.getType()) {
                // Types 1 and 3 complete right after launch without waiting for a reply; only type
                // 2 waits for handleResponse.
                SendOpen.Resp open = new SendOpen.Resp(proxyCallback);
                open.to();
            } else if (2 == req.getType()) {
                // reqId was passed to getUriString, and handleResponse looks the entry up by the
                // reply's "state" parameter, so the two must match.
                pendingResponses.put(reqId, new SendAuth.Resp(proxyCallback));
            } else if (3 == req.getType()) {
                SendShare.Resp resp = new SendShare.Resp(proxyCallback);
                resp.complete();
            }
        } catch (BaseReq.ReqException e) {
            proxyCallback.onFail(e.getCode(), e.getMessage(), e.getData());
        }catch (Exception e){
            e.printStackTrace();
            proxyCallback.onFail(-10000, e.getMessage(), null);
        }
    }

    /**
     * Class initialization creates the shared instance on the first getInstance call, and the JVM
     * guarantees that this happens only once.
     */
    public static class RequestManagerHolder {
        public static final RequestManager instance = new RequestManager();

        public static RequestManager getInstance() {
            return instance;
        }
    }
}
