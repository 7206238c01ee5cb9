/*
 * Holds the integer codes the SDK uses for login and share actions and for kinds of shared
 * content, plus two lookups that turn numbers into strings. getShareType maps a platform number to
 * a channel tag, and getTypeByActionId maps a login action code to a login type string. Both
 * return an empty string for any number they do not list. Every member is static, so no instance
 * is needed.
 */
package com.quadania.mobileappsdk.sharesdk;

import androidx.annotation.Keep;

/**
 * 分享类型
 */
@Keep
public final class GAShareType {

    /**
     * Action codes run without gaps from 0 to 24; only the login codes listed in getTypeByActionId
     * get a login type, and all others map to an empty string there.
     */
    public static final int ACTION_USER_INFO = 0;
    public static final int ACTION_QQ_LOGIN = 1;
    public static final int ACTION_QQ_SHARE = 2;
    public static final int ACTION_QZONE_SHARE = 3;
    public static final int ACTION_WX_LOGIN = 4;
    public static final int ACTION_WX_SHARE = 5;
    public static final int ACTION_WXMOMENTS_SHARE = 6;
    public static final int ACTION_WX_FAVORITE = 7;
    public static final int ACTION_WB_LOGIN = 8;
    public static final int ACTION_WB_SHARE = 9;
    public static final int ACTION_GP_LOGIN = 10;
    public static final int ACTION_FB_LOGIN = 11;
    public static final int ACTION_FB_SHARE = 12;
    public static final int ACTION_LINE_LOGIN = 13;
    public static final int ACTION_TWITTER_LOGIN = 14;
    public static final int ACTION_INS_LOGIN = 15;
    public static final int ACTION_GAMM_LOGIN = 16;
    public static final int ACTION_DOUYIN_LOGIN = 17;
    public static final int ACTION_DOUYIN_SHARE = 18;
    public static final int ACTION_LINE_SHARE = 19;
    public static final int ACTION_TWITTER_SHARE = 20;
    public static final int ACTION_QW_LOGIN = 21;
    public static final int ACTION_TAPTAP_LOGIN = 22;
    public static final int ACTION_ZTC_LOGIN = 23;
    public static final int ACTION_TALDARIX_SHARE = 24;

    /**
     * 分享文本
     */
    public static int GAShareTypeText = 1;

    /**
     * 分享图片
     */
    public static int GAShareTypeImage = 2;

    /**
     * 网页分享
     */
    public static int GAShareTypeWebPage = 3;

    /**
     * 视频分享
     */
    public static int GAShareTypeVideo = 4;

    /**
     * 上传图片分享
     */
    public static int GAShareTypeUploadShare = 5;

    /**
     * 截屏分享
     */
    public static int GAShareTypeScreenshot = 6;

    /**
     * 小程序分享
     */
    public static int GAShareTypeMiniProgram = 7;


    /**
     * 根据平台编号获取分享平台标识
     *
     * @param platform 平台编号
     * @return 分享平台标识，未知编号返回空字符串
     */
    public static String getShareType(int platform) {
        // Platform numbers here are separate from the ACTION_ codes: here 1 gives "MPlatformWX",
        // while ACTION_QQ_LOGIN is also 1. Numbers 9, 0, negatives and anything above 11 match no
        // branch and return this empty starting value.
        String channelTag = "";
        if (1 == platform) {//微信
            channelTag = "MPlatformWX";
        } else if (2 == platform) {//微信朋友圈
            channelTag = "MPlatformWXMoments";
        } else if (3 == platform) {//QQ
            channelTag = "MPlatformQQ";
        } else if (4 == platform) {//QQ空间
            channelTag = "MPlatformQzone";
        } else if (5 == platform) {//微博
            channelTag = "MPlatformWB";
        } else if (6 == platform) {//facebook
            channelTag = "MPlatformFB";
        } else if (7 == platform) {//抖音
            channelTag = "MPlatformDY";
        } else if (8 == platform) {//line
            channelTag = "MPlatformLINE";
        } else if (10 == platform) {
            channelTag = "MPlatformTT";
        } else if (11 == platform) {//taldarix
            channelTag = "MPlatformFan";
        }
        return channelTag;
    }

    /**
     * 根据后台枚举的登录方式获取第三方的登录方式类型（以后台为主）
     * @param loginauthtype 登录行为
     * @return 登录方式类型，未知行为返回空字符串
     */
    public static String getTypeByActionId(int loginauthtype) {
        // Returned values are strings in another numbering, not ACTION_ codes: for example
        // ACTION_WX_LOGIN (4) returns "3" and ACTION_TAPTAP_LOGIN (22) returns "20". Share actions
        // and the login codes ACTION_INS_LOGIN, ACTION_GAMM_LOGIN and ACTION_ZTC_LOGIN match no
        // branch and return this empty value.
        String type = "";
        if (ACTION_QQ_LOGIN == loginauthtype ) {// qq登录
            type = "4";

        } else if (ACTION_WX_LOGIN == loginauthtype) {// 微信
            type = "3";
        } else if (ACTION_WB_LOGIN == loginauthtype) {// 微博
            type = "7";
        } else if (ACTION_GP_LOGIN == loginauthtype) {// google
            type = "5";
        } else if (ACTION_FB_LOGIN == loginauthtype) {// facebook
            type = "6";
        } else if (ACTION_LINE_LOGIN == loginauthtype) {// line
            type = "10";
        } else if (ACTION_TWITTER_LOGIN == loginauthtype) {// twitter
            type = "9";
        } else if (ACTION_DOUYIN_LOGIN == loginauthtype) {// 抖音
            type = "12";
        }else if (ACTION_QW_LOGIN == loginauthtype) {
            type = "17";
        }else if (ACTION_TAPTAP_LOGIN == loginauthtype) {// taptap
            type = "20";
        }
        return type;
    }
}
