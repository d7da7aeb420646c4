/*
 * Stand-in for the Naver sign-in SDK (a sign-in service that can't be had here), written from
 * what LorreRelNaver calls. Not the real SDK.
 */
package com.nhn.android.naverlogin.data;

public enum OAuthErrorCode {
    NONE("none"),
    CLIENT_USER_CANCEL("user_cancel"),
    INVALID_REQUEST("invalid_request");

    private final String code;

    OAuthErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
