// Stand-in for the Weibo SDK (com.sina.weibo.sdk): common fields of a shared object.
package com.sina.weibo.sdk.api;

/**
 * Lacks the SDK's abstract checkArgs.
 */
public abstract class BaseMediaObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public byte[] thumbData;
}
