/*
 * Stand-in for the Naver sign-in SDK (a sign-in service that can't be had here), written from
 * what LorreRelNaver calls. Not the real SDK.
 */
package com.nhn.android.naverlogin;

/**
 * Told the outcome of a sign-in started by OAuthLogin.startOauthLoginActivity.
 */
public abstract class OAuthLoginHandler {
    public abstract void run(boolean success);
}
