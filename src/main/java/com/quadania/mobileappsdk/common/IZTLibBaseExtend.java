/*
 * Extension layer of IZTLibBase that exposes SDK features to the game: account and notification
 * binding, sharing, screenshots, policy pages, feedback, and several fixed replies. Many calls go
 * straight to ZTBaseUtils. Optional modules such as share, screen recording and Athena are reached
 * by class name through ReflectUtils, and those calls are mostly wrapped in try/catch so that an
 * absent module only leads to a log or an ignored error. The static methods read shared state from
 * the IZTLibBase singleton: context, activity, platform and user info. Replies to the game go out
 * through sendMessage with id 81 and a ZTMessage whose errcode is 0.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import androidx.annotation.Keep;

import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;
import com.quadania.mobileappsdk.sdk.permission.GAPermissionManager;
import com.quadania.mobileappsdk.sdk.report.GAReportActivity;
import com.quadania.mobileappsdk.sdk.report.ReportBean;
import com.quadania.mobileappsdk.sharesdk.GAShareParams;
import com.quadania.mobileappsdk.sharesdk.GAShareType;
import com.quadania.mobileappsdk.utils.FileUtils;
import com.quadania.mobileappsdk.utils.ReflectUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.json.JSONObject;

/**
 * desc:IZTLibBase 的部分扩展
 */
@Keep
public abstract class IZTLibBaseExtend {
    /**
     * Both binders pass their argument unchanged to ZTBaseUtils.
     */
    public void bindAccount(String account) {
        ZTBaseUtils.bindAccount(account);
    }

    public void bindLocalNotification(Map<String, String> map) {
        ZTBaseUtils.addLocalNotification(map);
    }

    /**
     * Upload-share mode goes to ScreenRecord.shareRecordVideo and returns early; that branch is
     * outside the try. Every other mode is mapped with GAShareType.getShareType(channel) and sent
     * to the MShareSDK singleton's doShare. Any exception there, including a class that cannot be
     * found, is logged as a missing share plugin.
     */
    public void share(Activity activity, int channel, GAShareParams params, int mode) {
        //如果上传，可以用这种方式
        GiantSDKLog.getInstance().d(IZTLibBase.TAG, " base share type = " + mode);
        if (mode == GAShareType.GAShareTypeUploadShare) {
            ReflectUtils.reflect("com.quadania.mobileappsdk.record.ScreenRecord").method("shareRecordVideo", channel, params);
            return;
        }
        try {
            ReflectUtils.reflect("com.evvenia.gup.sharesdk.MShareSDK")
                    .method("getInstance")
                    .method("doShare", activity, GAShareType.getShareType(channel), params, mode);
        } catch (Exception e) {
            ZTGiantCommonUtils.ZTLog.d(" no share plugin");
        }
    }


    /**
     * The outcome is reported as buried point 8001, code "20": status 0 when the reflective call
     * returns, and -1 with the exception message when it fails. Both paths call params.toString(),
     * so params must be non-null.
     */
    public void shareWithUI(Activity activity, GAShareParams params, int mode) {
        GiantSDKLog.getInstance().d(IZTLibBase.TAG, " base shareWithUI type = " + mode);
        try {
            ReflectUtils.reflect("com.evvenia.gup.sharesdk.ui.ShareUIDelegate")
                    .method("getInstance")
                    .method("shareWithUI", activity, params,mode);
            ZTBuriedPoint.clientBuriedPoint8001(1,"20",0,"shareWithUI|param:"+params.toString()+"|type:"+mode);
        } catch (Exception e) {
            ZTGiantCommonUtils.ZTLog.d(" no share plugin ui ");
            ZTBuriedPoint.clientBuriedPoint8001(1,"20",-1, String.format("shareWithUI exception|params:%s,exception:%s",(params.toString()+"|type:"+mode),e.getMessage()));
        }
    }


    /**
     * The window's decor view is drawn into its drawing cache, the region (x, y, w, h) is cropped,
     * and the crop is written as PNG to marsShare.png in the external cache dir. The file is
     * overwritten on every call. It returns that path, or null when the region is out of bounds or
     * any step throws.
     */
    public String screenshotShare(Activity context, int x, int y, int w, int h) {
        Bitmap bmp;
        try {
            //x,y,w,h参数获取区域截图
            // 获取屏幕
            int statusBarHeight = 0;
            Resources resources = context.getResources();
            // The dimension is looked up by name in the "android" package, so the height comes
            // from the platform's resources, not the app's.
            int resourceId = resources.getIdentifier("status_bar_height", "dimen",
                    "android");
            statusBarHeight = resources.getDimensionPixelSize(resourceId);
            View dView = context.getWindow().getDecorView();
            dView.setDrawingCacheEnabled(true);
            dView.buildDrawingCache();
            bmp = dView.getDrawingCache();

            // The region must lie inside the bitmap. For example, with a bitmap 1080 wide, x 100
            // and w 1000 reach 1100 > 1080, so the call returns null before anything is cropped.
            if (x + w > bmp.getWidth()) {
                Log.e("base", "x=" + x + ",with=" + w + ",bitmap.with=" + bmp.getWidth());
                Log.e("base", "x + width must be <= bitmap.width()");
                return null;
            }

            if (y + h > bmp.getHeight()) {
                Log.e("base", "y=" + y + ",height=" + h + ",bitmap.height=" + bmp.getHeight());
                Log.e("base", "y + height must be <= bitmap.height()");
                return null;
            }


            // Rows under the status bar are skipped. y is raised to the bar's bottom edge and the
            // height shrinks by the rows skipped. Example: bar 60 px, y 0, h 800 gives rows
            // 60..799, height 740.
            if (y <= statusBarHeight) {
                h -= statusBarHeight - y;
                y = statusBarHeight;
            }

            // The crop uses the y and h after the status-bar adjustment above, so with the example
            // values the region is 740 rows tall.
            bmp = Bitmap.createBitmap(bmp, x, y, w, h);
            String imagePath = context.getExternalCacheDir().getPath() + "/marsShare.png";
            if (!FileUtils.isFileExists(imagePath)) {
                FileUtils.createOrExistsFile(imagePath);
            }
            Log.i("", "imagePath=" + imagePath);
            File file = new File(imagePath);

            FileOutputStream fos = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value of 90 has no effect on the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
            } finally {
                fos.close();
            }

            // Drawing cache is turned off again only on the success path. The early returns and
            // the catch path leave it on.
            dView.setDrawingCacheEnabled(false);
            return imagePath;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存athena分享数据
     *
     * @param json 分享回调数据json串
     */
    public static void saveShareDataToAthena(String json) {
        try {
            Log.d(IZTLibBase.TAG, "saveShareDataToAthena: json" + json);
            // The JSON string is passed unchanged to AthenaWebEnter's singleton. Buried point 8001
            // with code "5003" records status 0 on success, and -1 plus the exception message on
            // failure.
            ReflectUtils.reflect("com.quadania.mobileappsdk.athena.AthenaWebEnter")
                    .method("getInstance")
                    .method("shareDataToAthena", json);
            ZTBuriedPoint.clientBuriedPoint8001(1, "5003", 0, "saveShareDataToAthena");
        } catch (Exception e) {
            e.printStackTrace();
            ZTBuriedPoint.clientBuriedPoint8001(1, "5003", -1, "saveShareDataToAthena exception|" + e.getMessage());
        }
    }

    /**
     * 获取历史充值列表
     *
     * @param map 组合入参
     */
    public static void getPaidList(Map<String, String> map) {
        ZTBaseUtils.getPaidList(map);
    }

    /**
     * 添加飞书群聊
     */
    public static void joinFeiShuGroup(Map<String, String> map) {
        // Any Throwable from ZTBaseUtils.addChatter is swallowed, so the caller gets no sign of
        // failure.
        try {
            ZTBaseUtils.addChatter(map);
        } catch (Throwable throwable) {
        }
    }

    /**
     * 游戏中可调用打开用户协议
     */
    public static void openUserPolicy(Map<String, String> map) {
        // The map argument is ignored. The URL comes from a string resource looked up by name, and
        // "?channel_id=<platform>" is appended unconditionally, so the stored URL must not already
        // contain a query string. A missing resource name makes getString throw, and this method
        // has no catch.
        String url = ResourceUtil.getStringForResName(IZTLibBase.getInstance().getContext(), "evvenia_base_string_service_rule_url");
        String platform = "" + IZTLibBase.getInstance().getPlatform();
        IZTLibBase.getInstance().openBaseWeb(url + "?channel_id=" + platform);
    }

    /**
     * 游戏中可调用打开隐私政策
     */
    public static void openPrivacyPolicy(Map<String, String> map) {
        // Same pattern as openUserPolicy; only the string resource name differs.
        String url = ResourceUtil.getStringForResName(IZTLibBase.getInstance().getContext(), "evvenia_base_string_privacy_rule_url");
        String platform = "" + IZTLibBase.getInstance().getPlatform();
        IZTLibBase.getInstance().openBaseWeb(url + "?channel_id=" + platform);
    }


    public static void openChildPolicy(Map<String, String> map) {
        // Same pattern as openUserPolicy, using the child-policy string resource.
        String url = ResourceUtil.getStringForResName(IZTLibBase.getInstance().getContext(), "evvenia_base_string_privacy_child_url");
        String platform = "" + IZTLibBase.getInstance().getPlatform();
        IZTLibBase.getInstance().openBaseWeb(url + "?channel_id=" + platform);
    }


    /**
     * 游戏中可调用反馈功能
     */
    public static void feedBack(Map<String, String> map) {
        try {
            // A null map ends the call silently. Each missing key below defaults to an empty
            // string, except notify_type, which defaults to "0". A key that is present with a null
            // value yields null, because containsKey is checked rather than the value.
            if (map == null) {
                return;
            }
            String zone_id = map.containsKey("zone_id") ? map.get("zone_id") : "";
            String zone_name = map.containsKey("zone_name") ? map.get("zone_name") : "";

            String role_id = map.containsKey("role_id") ? map.get("role_id") : "";
            String role_name = map.containsKey("role_name") ? map.get("role_name") : "";

            String feedaccount = map.containsKey("feedaccount") ? map.get("feedaccount") : "";
            String feedtype = map.containsKey("feedtype") ? map.get("feedtype") : "";
            String feedcontent = map.containsKey("feedcontent") ? map.get("feedcontent") : "";
            String feedImgaeMax = map.containsKey("feedImgaeMax") ? map.get("feedImgaeMax") : "";

            String notify_type = map.containsKey("notify_type") ? map.get("notify_type") : "0";
            String target_openid = map.containsKey("target_openid") ? map.get("target_openid") : "";
            String target_role_id = map.containsKey("target_role_id") ? map.get("target_role_id") : "";
            String target_role_name = map.containsKey("target_role_name") ? map.get("target_role_name") : "";
            String feedback_type = map.containsKey("feedback_type") ? map.get("feedback_type") : "";
            String feedScreenshot = map.containsKey("feedScreenshot") ? map.get("feedScreenshot") : "";

            // feedScreenshot is not put on the ReportBean. It is stored in the shared user info,
            // where other code must read it.
            IZTLibBase.getUserInfo().set("feedScreenshot", feedScreenshot);
            ReportBean reportBean = new ReportBean();
            reportBean.setZone_id(zone_id);
            reportBean.setZone_name(zone_name);
            reportBean.setRole_id(role_id);
            reportBean.setRole_name(role_name);
            reportBean.setFeedaccount(feedaccount);
            reportBean.setFeedtype(feedtype);
            reportBean.setFeedcontent(feedcontent);
            reportBean.setFeedImgaeMax(feedImgaeMax);
            reportBean.setNotify_type(notify_type);
            reportBean.setTarget_openid(target_openid);
            reportBean.setTarget_role_id(target_role_id);
            reportBean.setTarget_role_name(target_role_name);
            reportBean.setFeedback_type(feedback_type);

            // The bean travels to GAReportActivity as the "ReportData" extra, and the activity is
            // started from IZTLibBase's current activity. Any failure, such as a null activity, is
            // caught and only printed.
            Intent intent = new Intent(IZTLibBase.getInstance().getActivity(), GAReportActivity.class);
            intent.putExtra("ReportData", reportBean);
            IZTLibBase.getInstance().getActivity().startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public static void checkLicense(Map<String, String> map) {
        // The map is not inspected. The reply is {"type":"DRMCheckResult","msg":{"code":0}}, so
        // with this code the game is told the check passed.
        JSONObject json_resp_code = new JSONObject();
        JSONObject json_obj = new JSONObject();
        try {
            json_resp_code.put("code", 0);
            json_obj.put("type", "DRMCheckResult");
            json_obj.put("msg", json_resp_code);
            ZTMessage message = new ZTMessage();
            message.errcode = 0;
            message.setJson_obj(json_obj);
            IZTLibBase.getInstance().sendMessage(81, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 恢复前未完成订单
     */
    public static void getAlreadyPayList(Map<String, String> map) {
        try {
            // The map is ignored. The reply is {"type":"restore","msg":{...}} with code "0" as a
            // string, unlike the integer code in checkLicense, and with empty orderId,
            // transaction_id and product_id, so no orders are actually restored.
            JSONObject json_resp_code = new JSONObject();
            JSONObject json_obj = new JSONObject();
            json_obj.put("info", "恢复成功");
            json_obj.put("code", "0");
            json_obj.put("orderId", "");
            json_obj.put("transaction_id", "");
            json_obj.put("product_id", "");
            json_resp_code.put("type", "restore");
            json_resp_code.put("msg", json_obj);
            ZTMessage message = new ZTMessage();
            message.errcode = 0;
            message.setJson_obj(json_resp_code);
            IZTLibBase.getInstance().sendMessage(81, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取通知文字
     */
    public static void getNoticeInfo(Map<String, String> map) {
        // Delegates to ZTBaseUtils; any Throwable is dropped without logging.
        try {
            ZTBaseUtils.getNoticeInfo(map);
        } catch (Throwable e) {

        }
    }

    /**
     * 获取礼包信息
     *
     */
    public static void getGiftCodeInfo(Map<String, String> map) {
        // Delegates to ZTBaseUtils; any Throwable is dropped without logging.
        try {
            ZTBaseUtils.getGiftInfo(map);
        } catch (Throwable e) {

        }
    }

    @Deprecated
    public static void getPrivacy(Map<String, String> map) {
        // Replies {"type":"agree"} with errcode 0 without checking anything.
        try {
            ZTMessage message = new ZTMessage();
            message.errcode = 0;
            message.put("type", "agree");
            IZTLibBase.getInstance().sendMessage(81, message);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public static void showPermissionView(Map<String, String> map) {
        // A null map or a missing "permissions" key is not checked here. A null map throws inside
        // the try and is only printed.
        try {
            String permissions = map.get("permissions");
            GAPermissionManager.sendMsg(permissions);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * 查询商品详情
     */
    public static void querySkuDetailsAsync(Map<String, String> map) {
        // No try here, so exceptions from ZTBaseUtils reach the caller.
        ZTBaseUtils.querySkuDetailsAsync(map);
    }

    /**
     * The base version returns null.
     */
    public String getTopActivity(){
        return null;
    }

}
