// Stand-in for the Kwai open SDK (com.kwai): a Kwai app's answer to a request.
package com.kwai.opensdk.sdk.model.base;

public class BaseResp {
    public int errorCode;
    public String errorMsg;
    public String transaction;
    public String platform;
    public String command;

    public String getCommand() {
        return command;
    }
}
