/*
 * Connects the app's channel interface to the NAVER OAuth login SDK, sharing one static SDK
 * instance across every method. doInit must run first and succeed, because every other call except
 * doUnregister and doActivityResult checks that instance and logs and returns early while it is
 * null. doLogin starts the SDK's login screen and turns its result into success, cancel or failure
 * callbacks. doLocalUser then fetches the signed-in profile on a background task, stores the
 * provider and id on the LorreRel singleton and hands a user info object to the listener. doLogout
 * and doValidLogin delegate to the SDK's logout and token state.
 */
package io.lorrerel.channel.naver;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhn.android.naverlogin.data.OAuthErrorCode;
import com.nhn.android.naverlogin.data.OAuthLoginState;

import io.lorrerel.channel.LorreRelChannelError;
import io.lorrerel.channel.LorreRelChannelInterface;
import io.lorrerel.channel.LorreRelChannelListener;
import io.lorrerel.channel.LorreRelChannelType;
import io.lorrerel.channel.LorreRelUserInfo;
import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelListener;
import io.lorrerel.common.LorreRelLog;

import org.json.JSONObject;

/**
 * LorreRel NAVER Plugin.
 */
public class LorreRelNaver implements LorreRelChannelInterface {
    /**
     * Static, so it is shared by all instances; it stays null until doInit passes its credential
     * check.
     */
    private static OAuthLogin mOAuthLoginInstance = null;

    public LorreRelNaver() {
        // Reads the channel version from string resources through the LorreRel application
        // context.
        Log.i("version", "LorreRelNaver : " + LorreRel.getInstance().getApplicationContext().getResources().getString(R.string.lorrerel_channelnaver_version));
    }

    @Override
    public void doInit(final Activity activity) {
        LorreRelLog.d("doInit");

        String clientId = LorreRel.getInstance().getApplicationContext().getResources().getString(R.string.lorrerel_naver_clientid);
        String secretId = LorreRel.getInstance().getApplicationContext().getResources().getString(R.string.lorrerel_naver_secretid);
        String clientName = LorreRel.getInstance().getApplicationContext().getResources().getString(R.string.lorrerel_app_title);
        // When either credential is empty the method returns before creating the SDK instance, so
        // later calls stay in their not-initialized branch and doValidLogin returns false.
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(secretId)) {
            LorreRelLog.e("If use NaverLogin that you must set 'lorrerel_naver_clientid' and 'lorrerel_naver_secretid' in build.gradle!");
            return;
        }

        mOAuthLoginInstance = OAuthLogin.getInstance();
        mOAuthLoginInstance.init(activity, clientId, secretId, clientName);
    }

    @Override
    public void doLogin(final Activity activity, int requestCode, @NonNull final LorreRelChannelListener listener) {
        LorreRelLog.d("doLogin - " + requestCode);

        if (mOAuthLoginInstance == null) {
            LorreRelLog.e("not initialize yet. ignored");
            return;
        }

        // The handler only receives a success flag; no token is passed to the listener, and the
        // access token is read later from the SDK in RequestApiTask.
        mOAuthLoginInstance.startOauthLoginActivity(activity, new OAuthLoginHandler() {
            @Override
            public void run(boolean success) {
                if (success) {
                    if (listener != null) {
                        listener.onSuccess("");
                    }
                } else {
                    // On failure the code and description are taken from the SDK's last recorded
                    // error for this activity.
                    OAuthErrorCode errorCode = mOAuthLoginInstance.getLastErrorCode(activity);
                    String errorDesc = mOAuthLoginInstance.getLastErrorDesc(activity);
                    if (listener != null) {
                        // A user cancel is reported through onCancel rather than as an error;
                        // every other SDK error becomes an unknown-error failure carrying the SDK
                        // code and description.
                        if (errorCode == OAuthErrorCode.CLIENT_USER_CANCEL) {
                            listener.onCancel();
                        } else {
                            listener.onFailure(new LorreRelError(LorreRelChannelError.CODE_AUTH_CHANNEL_UNKNOWN_ERROR, "errorCode : " + errorCode.getCode() + ", errorDesc : " + errorDesc));
                        }
                    }
                }
            }
        });

    }

    @Override
    public void doLocalUser(Activity activity, @NonNull LorreRelListener listener) {
        LorreRelLog.d("doLocalUser");

        if (activity == null || listener == null) {
            LorreRelLog.w("required activity and listener");
            return;
        } else if (mOAuthLoginInstance == null) {
            LorreRelLog.e("not initialize yet. ignored");
            return;
        }

        // The profile request runs off the main thread and onPostExecute delivers the result on
        // the UI thread, so the listener is called on the main thread.
        new RequestApiTask(activity, listener).execute();
    }

    /**
     * 프로필 API 호출
     */
    private class RequestApiTask extends AsyncTask<Void, Void, String> {
        private Activity activity;
        private LorreRelListener listener;

        public RequestApiTask(Activity activity, LorreRelListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(Void... params) {
            String url = "https://openapi.naver.com/v1/nid/me";
            // Sends the SDK's stored access token to the profile endpoint; the returned body
            // string is parsed in onPostExecute.
            return mOAuthLoginInstance.requestApi(activity, mOAuthLoginInstance.getAccessToken(activity), url);
        }

        @Override
        protected void onPostExecute(String content) {
            try {
                JSONObject result = new JSONObject(content);
                // optString yields an empty string for missing keys, so a body lacking either
                // field falls into the failure branch.
                if (result.optString("resultcode").equals("00") && result.optString("message").equals("success")) {
                    // The nested profile object is read back from its string form and parsed
                    // again.
                    JSONObject response = new JSONObject(result.optString("response"));

                    // NAVER.name().toLowerCase() gives "naver"; provider and id are stored before
                    // the callback so the listener can already read them from LorreRel.
                    LorreRel.getInstance().setSocialProvider(LorreRelChannelType.NAVER.name().toLowerCase());
                    LorreRel.getInstance().setSocialId(response.optString("id"));

                    // Only id, name and email come from the response; the third and fifth
                    // arguments are always empty strings.
                    listener.onSuccess(new LorreRelUserInfo(
                            response.optString("id"),
                            response.optString("name"),
                            "",
                            response.optString("email"),
                            ""
                    ));
                } else {
                    // For these result codes, clear the local login before reporting failure
                    if ((result.optString("resultcode").equals("024") ||
                            result.optString("resultcode").equals("028"))
                            && mOAuthLoginInstance != null) {
                        mOAuthLoginInstance.logout(activity);
                    }
                    // The message joins result code and message, for example resultcode "028" with
                    // message "x" gives "028, x".
                    listener.onFailure(new LorreRelError(LorreRelChannelError.CODE_AUTH_CHANNEL_UNKNOWN_ERROR, result.optString("resultcode") + ", " + result.optString("message")));
                }
            } catch (Exception e) {
                // A null or malformed body makes JSON parsing throw here, and the listener still
                // gets a failure, so it is called exactly once per task.
                LorreRelLog.e("RequestApiTask - onPostExecute", e);
                listener.onFailure(new LorreRelError(LorreRelChannelError.CODE_AUTH_CHANNEL_UNKNOWN_ERROR, "RequestApiTask exception occurs. Check the log."));
            }
        }
    }

    @Override
    public void doLogout(Activity activity, LorreRelListener listener) {
        LorreRelLog.d("doLogout");

        if (mOAuthLoginInstance == null) {
            LorreRelLog.e("not initialize yet. ignored");
            return;
        }

        // A null listener skips only the callback.
        mOAuthLoginInstance.logout(activity);
        if (listener != null) {
            listener.onSuccess("");
        }
    }

    @Override
    public void doUnregister(Activity activity, @NonNull LorreRelListener listener) {
        LorreRelLog.d("doUnregister");
    }

    @Override
    public boolean doValidLogin(Activity activity) {
        LorreRelLog.d("doValidLogin");

        if (mOAuthLoginInstance == null) {
            LorreRelLog.e("not initialize yet. ignored");
            return false;
        }

        // Any SDK state other than OK, including a missing or expired token state, counts as not
        // logged in.
        return mOAuthLoginInstance.getState(activity) == OAuthLoginState.OK;
    }

    @Override
    public boolean doActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
