// Stand-in for the Douyin open SDK (com.bytedance.sdk.open): the app's handle on Douyin.
package com.bytedance.sdk.open.douyin.api;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;

public interface DouYinOpenApi {
    boolean authorize(Authorization.Request request);

    boolean isAppSupportShare();

    boolean isShareSupportFileProvider();

    boolean share(Share.Request request);

    boolean handleIntent(Intent intent, IApiEventHandler handler);
}
