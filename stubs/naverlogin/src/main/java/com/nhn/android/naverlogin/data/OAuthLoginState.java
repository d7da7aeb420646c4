/*
 * Stand-in for the Naver sign-in SDK (a sign-in service that can't be had here), written from
 * what LorreRelNaver calls. Not the real SDK.
 */
package com.nhn.android.naverlogin.data;

public enum OAuthLoginState {
    NEED_LOGIN,
    OK
}
