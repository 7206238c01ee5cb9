// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): command types of requests and answers.
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
    public static final int COMMAND_SHOWMESSAGE_FROM_WX = 4;

    private ConstantsAPI() {
    }
}
