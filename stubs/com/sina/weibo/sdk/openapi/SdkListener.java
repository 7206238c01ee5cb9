// Stand-in for the Weibo SDK (com.sina.weibo.sdk): outcome of registering the app.
package com.sina.weibo.sdk.openapi;

public interface SdkListener {
    void onInitSuccess();

    void onInitFailure(Exception e);
}
