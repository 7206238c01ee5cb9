package com.taldarix.sdk.proguard;

/**
 * 分享链接拼装
 */
public class ShareUrls {
    /**
     * 拼接圈子帖子详情分享URL
     * @param circleId 圈子id
     * @param circlePostId 圈子帖子id
     * @return 分享链接
     */
    public static String buildCircleShareUrl(String circleId, String circlePostId) {
        String sharePrefix = "";
        // Only environment 999 selects the test host; any other value, including the default 0,
        // uses the production host.
        switch (SdkConfig.getInstance().getEnvironment()) {
            case 999:
                sharePrefix = "https://test-web.sdkhost.example/circle/";
                break;
            default:
                sharePrefix = "https://share.sdkhost.example/circle/";
                break;
        }
        // The ids are not encoded or checked, so a null id appears in the link as the text "null".
        return sharePrefix + circleId + "/" + circlePostId;
    }

    /**
     * 给url链接追加 sdk 标识
     * @param url 原始链接
     * @return 拼接 sdk 标识之后的链接
     */
    public static String addSdkModelParam(String url) {
        String result = "";
        // Any "?" counts as an existing query, so "a?x=1" becomes "a?x=1&isSdkModel=1" and "a"
        // becomes "a?isSdkModel=1". A null url throws NullPointerException.
        if (url.contains("?")) {
            result = url + "&isSdkModel=1";
        } else {
            result = url + "?isSdkModel=1";
        }
        return result;
    }
}
