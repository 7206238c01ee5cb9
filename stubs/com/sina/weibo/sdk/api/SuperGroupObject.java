// Stand-in for the Weibo SDK (com.sina.weibo.sdk): the super topic a post goes to.
package com.sina.weibo.sdk.api;

public class SuperGroupObject {
    public String sgName;
    public String secName;
    public String sgExtParam;
}
