// Stand-in for the Weibo SDK (com.sina.weibo.sdk): the token a sign-in gives.
package com.sina.weibo.sdk.auth;

/**
 * Carries no expiry, unlike the SDK's token with getExpiresTime and isSessionValid.
 */
public class Oauth2AccessToken {
    private final String uid;
    private final String accessToken;
    private final String refreshToken;

    public Oauth2AccessToken(String uid, String accessToken, String refreshToken) {
        this.uid = uid;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public String getUid() {
        return uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
