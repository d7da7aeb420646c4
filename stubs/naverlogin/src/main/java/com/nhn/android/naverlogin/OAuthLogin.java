/*
 * Stand-in for the Naver sign-in SDK (a sign-in service that can't be had here), written from
 * what LorreRelNaver calls. Not the real SDK: its sign-in screen is a plain dialog asking for the
 * account (id, name, email); the account's access token is issued here and lasts an hour.
 */
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.nhn.android.naverlogin.data.OAuthErrorCode;
import com.nhn.android.naverlogin.data.OAuthLoginState;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthLogin {
    private static final long TOKEN_LIFETIME_MS = 60 * 60 * 1000;
    private static final OAuthLogin instance = new OAuthLogin();

    private String clientId;
    private JSONObject account;
    private String accessToken;
    private long expiresAt;
    private OAuthErrorCode lastError = OAuthErrorCode.NONE;
    private String lastErrorDesc = "";

    public static OAuthLogin getInstance() {
        return instance;
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
        this.clientId = clientId;
    }

    /**
     * Shows the sign-in dialog. Sign in issues a token for the account entered; an empty id is
     * refused; cancel is the user's cancel.
     */
    public void startOauthLoginActivity(Activity activity, final OAuthLoginHandler handler) {
        final LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText id = field(activity, form, "id");
        final EditText name = field(activity, form, "name");
        final EditText email = field(activity, form, "email");

        new AlertDialog.Builder(activity)
                .setTitle("Naver sign-in")
                .setView(form)
                .setCancelable(false)
                .setPositiveButton("Sign in", (dialog, which) -> {
                    if (TextUtils.isEmpty(id.getText())) {
                        fail(OAuthErrorCode.INVALID_REQUEST, "id is empty", handler);
                        return;
                    }
                    try {
                        account = new JSONObject().put("id", id.getText().toString())
                                .put("name", name.getText().toString()).put("email", email.getText().toString());
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    accessToken = clientId + "." + UUID.randomUUID();
                    expiresAt = SystemClock.elapsedRealtime() + TOKEN_LIFETIME_MS;
                    lastError = OAuthErrorCode.NONE;
                    lastErrorDesc = "";
                    handler.run(true);
                })
                .setNegativeButton("Cancel", (dialog, which) -> fail(OAuthErrorCode.CLIENT_USER_CANCEL, "user cancel", handler))
                .show();
    }

    private static EditText field(Activity activity, LinearLayout form, String hint) {
        EditText text = new EditText(activity);
        text.setHint(hint);
        text.setTag(hint);
        form.addView(text);
        return text;
    }

    private void fail(OAuthErrorCode code, String desc, OAuthLoginHandler handler) {
        lastError = code;
        lastErrorDesc = desc;
        handler.run(false);
    }

    public OAuthErrorCode getLastErrorCode(Context context) {
        return lastError;
    }

    public String getLastErrorDesc(Context context) {
        return lastErrorDesc;
    }

    public String getAccessToken(Context context) {
        return accessToken;
    }

    /**
     * Answers the profile API (/v1/nid/me) for a token issued here that has not expired, and
     * "024" (authentication failed) for any other.
     */
    public String requestApi(Context context, String token, String url) {
        try {
            if (token == null || !token.equals(accessToken) || SystemClock.elapsedRealtime() >= expiresAt) {
                return new JSONObject().put("resultcode", "024").put("message", "Authentication failed").toString();
            }
            return new JSONObject().put("resultcode", "00").put("message", "success").put("response", account).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean logout(Context context) {
        accessToken = null;
        return true;
    }

    public OAuthLoginState getState(Context context) {
        return accessToken != null ? OAuthLoginState.OK : OAuthLoginState.NEED_LOGIN;
    }
}
