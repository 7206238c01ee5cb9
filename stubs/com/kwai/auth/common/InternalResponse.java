// Stand-in for the Kwai auth SDK (com.kwai.auth): a successful sign-in's answer.
package com.kwai.auth.common;

public class InternalResponse {
    private final String code;

    public InternalResponse(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
