/*
 * Runs the anti-addiction flow after login and payment. loginAntiAddictionResponse reads the
 * server's realname block, may show a dialog through rejectToView, and stores intval in minutes to
 * start a repeating heartbeat on the main looper. Each heartbeat, active, posts signed session
 * data to a configured URL, and its reply can stop the heartbeat or route to a view. The singleton
 * holds the timer runnable, the session start time and both dialog references. The static intval
 * and isShowing are read and written across these methods. Calling clear, or an intval of 0, halts
 * the heartbeat.
 */
package com.quadania.mobileappsdk.sdk.antiaddiction;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTDeviceUtil;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.http.RequestParams;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.Md5Util;
import com.quadania.mobileappsdk.utils.ReflectUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class GAAntiAddictionApi {
    public static int duration = 0;
    /**
     * Heartbeat period in minutes, where 0 means no heartbeat. It is reset to 0 by clear and at
     * the start of every login response, then set from realname.intval. Example: intval 5 gives 5
     * × 60000 = 300000 ms between reports.
     */
    public static volatile int intval = 0;
    /**
     * Guards gotoAntiAddictionView so that a second call opens nothing while this is true. It is
     * set when a dialog is created, and reset by loginAntiAddictionResponse and for types 0 and
     * -1.
     */
    public static  boolean isShowing = false;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile GAAntiAddictionApi instance = null;

    public GAAntiAddictionH5Dialog mGAAntiAddictionH5Dialog;
    public GARealNameDialog mGARealNameDialog;

    /**
     * Bound to the main looper, so the runnable and its re-posts run on the UI thread whichever
     * thread schedules them.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Self-rescheduling heartbeat: each run sends one report, then posts itself again. It re-reads
     * intval every time, so a clear() between runs ends the chain.
     */
    private Runnable activeRunnable = new Runnable() {
        @Override
        public void run() {
            active();
            if(intval == 0){
                return;
            }

            mMainHandler.postDelayed(this,intval*DateUtils.MINUTE_IN_MILLIS);
        }
    };


    /**
     * Start of the reporting window in epoch milliseconds. It moves forward on every login
     * response and on each heartbeat reply with code 0.
     */
    private long time_begin = 0;
    /**
     * Builds the heartbeat request from the cached user info and posts it asynchronously; no
     * request is sent when accid is empty.
     */
    private void active(){
        // Captured here so the callback can tell whether the account changed while the request was
        // in flight.
        final String openid = IZTLibBase.getUserInfo().get("accid");
        if(TextUtils.isEmpty(openid)){
            GiantSDKLog.getInstance().i(IZTLibBase.TAG, "GAAntiAddictionApi:active：openid is null");
            return;
        }

        RequestParams params = new RequestParams();
        params.put("game_id",IZTLibBase.getUserInfo().get("game_id"));
        params.put("channel_id",IZTLibBase.getInstance().getPlatform()+"");
        params.put("openid",openid);
        params.put("game_type","2");
        params.put("sdk_version",IZTLibBase.getInstance().getFrameworkVersion());
        // timespan carries the configured period in minutes, not the measured gap; time_end is the
        // current clock.
        params.put("timespan",intval+"");
        params.put("time_begin",time_begin+"");
        params.put("time_end",System.currentTimeMillis()+"");
        params.put("device_udid",ZTDeviceUtil.getDeviceUdid(IZTLibBase.getInstance().getContext()));
        // account_type is added only when the cached entity parses as JSON and has that key; a
        // null or malformed entity is swallowed and the request goes out without it.
        String entityStr = IZTLibBase.getUserInfo().get("entity");
        try{
            JSONObject jsonEntity = new JSONObject(entityStr);
            if(jsonEntity.has("account_type")){
                params.put("account_type",jsonEntity.optInt("account_type")+"");
            }
        }catch (Throwable throwable){

        }

        // The signature covers only the parameters added above this line.
        params.put("sign",sign(params));
        ZTHttpService.post().url(IZTLibBase.getUserInfo().get("config.antiaddiction.active.url")).addParams(params)
                .enqueue(new ZTDefaultAsynCallback<ZTHttpBaseBean>(){
                    @Override
                    public void onNetFailure(Throwable throwable) {
                        super.onNetFailure(throwable);
                        GiantSDKLog.getInstance().e(IZTLibBase.TAG, "GAAntiAddictionApi:active-onNetFailure："+throwable.getMessage());
                    }

                    @Override
                    public void onServerFailure(int statusCode, String errMsg) {
                        super.onServerFailure(statusCode, errMsg);
                    }

                    @Override
                    public void onSuccess(ZTHttpBaseBean callBackObject) {
                        super.onSuccess(callBackObject);
                        final String response = callBackObject.rawResponse;
                        try{

                            // Drops replies that arrive after clear() or after a login with no
                            // heartbeat, so a late reply cannot open a view.
                            if(intval == 0){
                                GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GAAntiAddictionApi:active-onSuccess：intval==0");
                                return;
                            }

                            // Ignores the reply if the logged-in account is no longer the one this
                            // request was sent for.
                            String currOpenid = IZTLibBase.getUserInfo().get("accid");
                            if(TextUtils.isEmpty( currOpenid) || !openid.equals(currOpenid)){
                                GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GAAntiAddictionApi:active-onSuccess：openid change or is null");
                                return;
                            }

                            GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GAAntiAddictionApi:active-onSuccess："+response);

                            // A reply without code counts as -1 and is ignored, as is any non-zero
                            // code. A parse error falls into the outer catch and is dropped.
                            JSONObject jsonObject = new JSONObject(response);
                            int code = -1;
                            if(jsonObject.has("code")){
                                code = jsonObject.getInt("code");
                            }

                            if(code != 0){
                                return;
                            }

                            time_begin = System.currentTimeMillis();

                            if(jsonObject.has("data")){
                                JSONObject dataObj = jsonObject.getJSONObject("data");
                                // stop equal to 1 ends the heartbeat. run() has already re-posted
                                // itself before this asynchronous reply arrives, so cancelActive
                                // removes that pending post.
                                int stop = 0;
                                if(dataObj.has("stop")){
                                    stop = dataObj.optInt("stop");
                                }
                                if(1 == stop){
                                    //暂停服务

                                    cancelActive();
                                    return;
                                }

                                // With no reject key, errType stays 0, and type 0 only dismisses
                                // an open dialog or does nothing. A routine reply therefore shows
                                // nothing.
                                int errType = 0;
                                if(dataObj.has("reject")){
                                    errType = dataObj.optInt("reject");
                                }

                                //弹出防沉迷页面
                                rejectToView(errType, null);
                            }

                        }catch (Throwable throwable){

                        }
                    }
                });
    }
    /**
     * Lazily creates the shared instance, locking only on the first calls.
     */
    public static GAAntiAddictionApi getInstance() {
        if (instance == null) {
            synchronized (GAAntiAddictionApi.class){
                if (instance == null) {
                    instance = new GAAntiAddictionApi();
                }
            }
        }
        return instance;
    }

    /**
     * Removes any pending heartbeat before scheduling, so repeated logins never leave two chains
     * running. The first report goes out after one full intval, not immediately.
     */
    private void postActive(){
        cancelActive();

        if(intval == 0){
            return;
        }

        mMainHandler.postDelayed(activeRunnable,intval*DateUtils.MINUTE_IN_MILLIS);
    }

    /**
     * errType 12 and 14 go to the real-name flow of IZTLibBase when it reports one, after clear()
     * stops the heartbeat. Otherwise, and for every other value, the code is passed to
     * gotoAntiAddictionView, which picks the dialog.
     */
    private void rejectToView(int errType, JSONObject response) {
        if(12 == errType){
            //跳转实名认证
            if(IZTLibBase.getInstance().isHasRealNameAuth()){
                clear();
                IZTLibBase.getInstance().realNameAuth();
            }else {
                gotoAntiAddictionView(IZTLibBase.getInstance().getContext(), errType,response);
            }

        }else if(14 == errType){
            //跳转实名认证
            if(IZTLibBase.getInstance().isHasRealNameAuth()){
                clear();
                IZTLibBase.getInstance().realNameAuth();
            }else {
                gotoAntiAddictionView( IZTLibBase.getInstance().getContext(), errType,response);
            }
        }else{
            gotoAntiAddictionView( IZTLibBase.getInstance().getContext(), errType,response);
        }
    }

    // md5 of the key-sorted parameter values, concatenated twice
    private String sign(Map<String,String> params){
        // Keys are ordered with String.compareTo, and only the values are joined, with a null
        // value appended as the text null. Example: {b=2, a=1} gives "12", doubled to "1212", then
        // hashed. If sorting throws, Md5Util receives the empty retStr.
        String retStr = "";
        try{
            List<Map.Entry<String, String>> entries =
                    new ArrayList<Map.Entry<String, String>>(params.entrySet());
            Collections.sort(entries, new Comparator<Map.Entry<String, String>>() {
                @Override
                public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
//                    按照升序进行排序
                    return (o1.getKey()).compareTo(o2.getKey());
                }
            });
            StringBuilder tempStringBuilder = new StringBuilder();
            for(Map.Entry<String,String> entry : entries){
                tempStringBuilder.append(entry.getValue());
            }
            retStr += tempStringBuilder.toString() + tempStringBuilder.toString();
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
        return Md5Util.strMD5(retStr);
    }

    /**
     * Sends event 1010 through reflection into the data SDK class, so this class holds no
     * compile-time reference to it. Returns true only when the response has no entity; the only
     * caller ignores the result.
     */
    private boolean traceEvent1010(JSONObject response){
        try{


            //打点事件
            if(!response.has("entity")){
                GiantSDKLog.getInstance().d(  "libBaseHandler:dispatchMessage-no entity，no trace 1010");
                return true;
            }

            JSONObject entity = (JSONObject) response.get("entity");
            JSONObject eventData = new JSONObject();

            // A missing openid throws here, so no event is sent for that response.
            eventData.put("openid",entity.getString("openid"));

            if(entity.has("account")){
                eventData.put("account",entity.getString("account"));
            }

            // type is reported as openidtype only when it is below 1000.
            if(entity.has("type") && entity.getInt("type") < 1000){
                eventData.put("openidtype",""+entity.getInt("type"));
            }

            // Falls back to the zh language constant when no base language is stored.
            String language = ZTSharedPrefs.getString(IZTLibBase.getInstance().getContext(), ZTConsts.SharePreferenceParams.EVVENIA_BASE_LANGUAGE);
            eventData.put("SysLanguage",
                    language == null || TextUtils.isEmpty(language) ? ZTConsts.SharePreferenceParams.EVVENIA_LANGUAGE_ZH : language);

            GiantSDKLog.getInstance().d(  "libBaseHandler:dispatchMessage|trace 1010，eventData："+eventData.toString());
            ReflectUtils.reflect("com.quadania.mobileappsdk.datasdk.api.GADCSDKApi")
                    .method("instance",IZTLibBase.getInstance().getContext())
                    .method("event","1010",eventData.toString(),0, true);

        }catch (Throwable e){
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Removes only the pending post; a request already in flight still runs its callback, which
     * then checks intval.
     */
    public void cancelActive() {
        try{
            mMainHandler.removeCallbacks(activeRunnable);
        }catch (Throwable throwable){
            GiantSDKLog.getInstance().e(IZTLibBase.TAG, "GAAntiAddictionApi:cancelActive-"+throwable.getMessage());

        }
    }

    public void clear() {
        // Zeroing intval first means a runnable or callback that checks it afterwards will not
        // re-post.
        intval = 0;
        cancelActive();
    }

    /**
     * Chooses a view by type: 2 or 4 open the real-name dialog, 0 and -1 open nothing, and any
     * other value opens the H5 dialog with the JSON attached. While isShowing is set, type 0
     * dismisses whichever dialog is visible, and every other type is ignored.
     */
    public synchronized void gotoAntiAddictionView(Context context, int type, JSONObject jsonObject) {

        Log.e("VendorSdk", "gotoAntiAddictionView: "+ isShowing );
        if(isShowing){
            if(type == 0 && mGARealNameDialog != null && mGARealNameDialog.isVisible()){
                mGARealNameDialog.dismiss();
                return;
            }
            if(type == 0 && mGAAntiAddictionH5Dialog != null && mGAAntiAddictionH5Dialog.isVisible()){
                mGAAntiAddictionH5Dialog.dismiss();
                return;
            }
            return;
        }


        isShowing = true;
        if(2 == type || 4 == type){
            if(mGARealNameDialog != null && mGARealNameDialog.isVisible()){
                return;
            }

            mGARealNameDialog = new GARealNameDialog();
            mGARealNameDialog.setType(type);
            // Needs the current activity held by IZTLibBase and uses its android.app fragment
            // manager.
            mGARealNameDialog.onFragmentShow(IZTLibBase.getInstance().getActivity().getFragmentManager(), "RealNameDialog");
        }else if(type == 0 || -1 == type){
            // Types 0 and -1 open nothing, so the flag set just above is cleared again.
            isShowing = false;
        }else{
            if(mGAAntiAddictionH5Dialog != null && mGAAntiAddictionH5Dialog.isVisible()){
                return;
            }

            mGAAntiAddictionH5Dialog = new GAAntiAddictionH5Dialog();
            mGAAntiAddictionH5Dialog.setType(type);
            mGAAntiAddictionH5Dialog.setJsonObject(jsonObject);
            mGAAntiAddictionH5Dialog.onFragmentShow(IZTLibBase.getInstance().getActivity().getFragmentManager(), "AntiAddictionH5Dialog");
        }
    }

    /**
     * Handles the login reply. It traces event 1010 for an empty or login optype, then closes any
     * open dialog when the openid lacks the 1- prefix. It then reads realname to pick a view and
     * set the heartbeat. Returns false only when realname.event_type is 1; otherwise it returns
     * true, even on parse errors.
     */
    public boolean loginAntiAddictionResponse(JSONObject response) {
        try{
            String optype = "";
            if(response.has("optype") && !TextUtils.isEmpty(response.optString("optype"))){
                optype = response.optString("optype");
            }
            if(TextUtils.isEmpty(optype) || "login".equals(optype)){
                traceEvent1010(response);
            }
        }catch (Throwable e){
            e.printStackTrace();
            traceEvent1010(response);
        }

        // Reset before parsing so a reply without realname.intval leaves the heartbeat off.
        intval = 0;


        try{
            if(response.has("entity")){
                JSONObject entityObj = response.getJSONObject("entity");
                if(entityObj.has("openid") && !entityObj.optString("openid").startsWith("1-")) {
                    // type 0 closes a real-name or anti-addiction view still open from before
                    gotoAntiAddictionView(IZTLibBase.getInstance().getContext(), 0, response);
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        // Forced false after the close attempt so the reject handling below can open a fresh
        // dialog.
        isShowing = false;

        boolean retVal = true;
        try{
            if(response.has("realname")){
                JSONObject realnameObj = response.getJSONObject("realname");


                if(realnameObj.has("event_type") && 1 == realnameObj.optInt("event_type")){
                    retVal = false;
                }

                if(realnameObj.has("reject")){
                    int errType = realnameObj.optInt("reject");

                    if(realnameObj.has("duration")){
                        duration = realnameObj.optInt("duration");
                    }
                    if(realnameObj.has("intval")){
                        intval = realnameObj.optInt("intval");
                    }

                    //弹出防沉迷页面
                    rejectToView(errType,response);
                }
            }
        }catch (Throwable e){
            GiantSDKLog.getInstance().e(IZTLibBase.TAG, "GAAntiAddictionApi:loginAntiAddictionResponse-"+e.getMessage());
        }

        // Both branches restart the window at login. With intval 10, for example, the first
        // active() runs ten minutes later.
        if(intval == 0){
            cancelActive();
            time_begin = System.currentTimeMillis();
        }else {
            time_begin = System.currentTimeMillis();
            postActive();
        }
        return retVal;
    }

    /**
     * Only routes realname.reject to a view, leaving intval, duration and the heartbeat as they
     * are.
     */
    public void payAntiAddictionResponse(JSONObject response) {
        try{
            if(response.has("realname")){
                JSONObject realnameObj = response.getJSONObject("realname");
                if(realnameObj.has("reject")){
                    int errType = realnameObj.optInt("reject");
                    rejectToView(errType,response);
                }
            }



        }catch (Throwable e){
            GiantSDKLog.getInstance().e(IZTLibBase.TAG, "GAAntiAddictionApi:payAntiAddictionResponse-"+e.getMessage());
        }
    }
}
