// Stand-in for the Douyin open SDK (com.bytedance.sdk.open): a request to Douyin.
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseReq {
    /** The activity (full class name) Douyin answers to. */
    public String callerLocalEntry;

    public abstract int getType();
}
