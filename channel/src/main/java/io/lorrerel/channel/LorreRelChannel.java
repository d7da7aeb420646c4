package io.lorrerel.channel;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelAgreeBuilder;
import io.lorrerel.common.LorreRelAgreeInfo;
import io.lorrerel.common.LorreRelAppStatus;
import io.lorrerel.common.LorreRelAppStatusResultListener;
import io.lorrerel.common.LorreRelCommonListener;
import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelListener;
import io.lorrerel.common.LorreRelLog;
import io.lorrerel.common.LorreRelSendLog;
import io.lorrerel.common.LorreRelSharedPref;
import io.lorrerel.common.LorreRelUtils;
import io.lorrerel.common.LinkingsQuery;

import java.util.HashMap;
import java.util.List;

import javax.annotation.Nonnull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The private dispatch helpers isValidLogin, doLogin, localuser, logout and unregister all look
 * the type up in mChannels, and they fail fast through checkChannel when nothing was registered
 * for it.
 */
public class LorreRelChannel {

    /**
     * The singleton is built when the class is initialised. Its constructor reads a resource
     * through LorreRel's application context, so that context must already exist.
     */
    private static final LorreRelChannel ourInstance = new LorreRelChannel();
    /**
     * Holds one implementation per channel type. Only addChannel fills it and only onDestroy
     * empties it, and onActivityResult walks it to pass on activity results.
     */
    private HashMap<LorreRelChannelType, LorreRelChannelInterface> mChannels;
    /**
     * When true, each completed login also runs a GOOGLEPLAY sign-in in LoginCompleteListener, and
     * checkGPGFeatures lets GPG calls through even when the last login used another channel.
     * onDestroy sets it back to false.
     */
    private boolean enableGPG = false;
    /**
     * onActivityResult passes every result to every registered channel, so the request code is the
     * only way a channel can pick out the result of its own sign-in.
     */
    public static final int REQUESTCODE_BASE = 39720;

    public static LorreRelChannel getInstance() {
        return ourInstance;
    }

    private LorreRelChannel() {
        Log.i("version", "LorreRelChannel : " + LorreRel.getInstance().getApplicationContext().getResources().getString(R.string.lorrerel_channelbase_version));
        mChannels = new HashMap<>();
    }

    private void checkChannel(LorreRelChannelType chType) {
        // The IllegalStateException is unchecked and reaches the caller. In login, createLinking
        // and the other request paths it is thrown inside the Runnable run by executeRequest.
        if (mChannels.get(chType) == null) {
            throw new IllegalStateException("Please check if you have set the '" + chType.name() + "' channel before using it. Did you import or set '" + chType.name() + "' information in gradle.build file?");
        }
    }

    /**
     * The first registration for a type wins. A later call with the same type neither replaces the
     * stored channel nor calls its doInit. doInit runs before put, so a channel whose doInit
     * throws is never stored.
     */
    public void addChannel(@NonNull Activity activity, @NonNull LorreRelChannelType chType, @NonNull final LorreRelChannelInterface channel) {

        if (!mChannels.containsKey(chType)) {
            LorreRelLog.v("addChannel - " + chType.name());
            channel.doInit(activity);
            mChannels.put(chType, channel);
        }

        LorreRelLog.d("channel count - " + mChannels.size());
    }

    private boolean isValidLogin(Activity activity, LorreRelChannelType chType) {
        checkChannel(chType);
        return mChannels.get(chType).doValidLogin(activity);
    }

    private void doLogin(Activity activity, LorreRelChannelType chType, int requestCode, @NonNull final LorreRelChannelListener listener) {
        checkChannel(chType);
        mChannels.get(chType).doLogin(activity, requestCode, listener);
    }

    private void localuser(Activity activity, LorreRelChannelType chType, @NonNull final LorreRelListener listener) {
        checkChannel(chType);
        mChannels.get(chType).doLocalUser(activity, listener);
    }

    private void logout(Activity activity, LorreRelChannelType chType, final LorreRelListener listener) {
        checkChannel(chType);
        mChannels.get(chType).doLogout(activity, listener);
    }

    private void unregister(Activity activity, LorreRelChannelType chType, final LorreRelListener listener) {
        checkChannel(chType);
        mChannels.get(chType).doUnregister(activity, listener);
    }

    /**
     * Drops every registered channel without calling anything on them. After this, any login or
     * GPG call for a type fails in checkChannel or returns early from checkGPGFeatures until
     * addChannel is called again.
     */
    public void onDestroy() {
        LorreRelLog.d("onDestroy");
        enableGPG = false;
        mChannels.clear();
    }

    /**
     * Each channel gets the same result. An exception from one channel is logged and does not stop
     * the rest. HashMap iteration order decides which channel sees the result first.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        LorreRelLog.v("onActivityResult - " + requestCode + ", " + resultCode);

        for (LorreRelChannelType ct : mChannels.keySet()) {

            try {
                mChannels.get(ct).doActivityResult(activity, requestCode, resultCode, data);
            } catch (Exception ex) {
                LorreRelLog.e("mChannels.get(" + ct.name() + ") was wrong.", ex);
            }

        }
    }

    /**
     * The server lookup uses the lowercased enum name; for example, KAKAO is checked as "kakao".
     */
    public boolean isLinked(@NonNull LorreRelChannelType chType) {
        LorreRelLog.v("isLinked - " + chType.name());
        return LorreRel.getInstance().doLinked(chType.name().toLowerCase());
    }

    /**
     * Builds one {"provider": name} object for each linked type other than NONE, in enum
     * declaration order. For example, if only KAKAO is linked the result is
     * [{"provider":"kakao"}]. If nothing is linked the array is empty. A JSONException only drops
     * that entry.
     */
    public JSONArray getLinkedList() {

        LorreRelLog.v("getLinkedList");

        final JSONArray arr = new JSONArray();

        for (LorreRelChannelType type : LorreRelChannelType.values()) {

            if (type != LorreRelChannelType.NONE) {
                if (isLinked(type) == true) {

                    try {
                        JSONObject object = new JSONObject();
                        object.put("provider", type.name().toLowerCase());
                        arr.put(object);
                    }
                    catch(JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }

        }

        return arr;
    }

    public LorreRelChannelType getLastLoginType() {
        // The value is kept in lowercase, as createLinking writes it, and is uppercased back to an
        // enum name. When the key is missing, the NONE default maps to LorreRelChannelType.NONE. A
        // stored name that matches no constant makes valueOf throw IllegalArgumentException.
        final String lasttype = LorreRelSharedPref.get(LorreRel.getInstance().getApplicationContext(), "name_gamepotcommon", "key_lastlogintype", LorreRelChannelType.NONE.name());
        LorreRelLog.v("getLastLoginType - " + lasttype);
        return LorreRelChannelType.valueOf(lasttype.toUpperCase());
    }

    /**
     * There are two paths to a user. If the channel already holds a valid session, no sign-in UI
     * is shown and the user is read through localuser. Otherwise doLogin runs with the channel's
     * request code and localuser follows on success. On both paths, a
     * CODE_AUTH_LOCALUSER_UNKNOWN_ERROR starts the public logout and then reports the failure.
     */
    @UiThread
    private void socialLogin(final Activity activity, final LorreRelChannelType chType, @NonNull final LorreRelChannelListener listener) {

        // The listener check comes before the thread check, so a null listener is rejected on
        // whatever thread this runs on.
        LorreRelUtils.checkNotNull(listener);
        LorreRelUtils.runningOnUiThread();

        if (isValidLogin(activity, chType)) {

            LorreRelLog.d("valid login");

            localuser(activity, chType, new LorreRelListener<LorreRelUserInfo>() {

                @Override
                public void onSuccess(final LorreRelUserInfo userinfo) {
                    listener.onSuccess(userinfo);
                }

                @Override
                public void onFailure(LorreRelError error) {

                    // The public logout (server plus channel) is only started. Its results are
                    // ignored, and the failure below is reported without waiting for it.
                    if (error.getCode() == LorreRelChannelError.CODE_AUTH_LOCALUSER_UNKNOWN_ERROR) {
                        logout(activity, new LorreRelCommonListener() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onFailure(LorreRelError error) {

                            }
                        });
                    }

                    // Every local-user failure reaches the caller, whether or not the logout above
                    // was started.
                    listener.onFailure(error);
                }
            });
        }
        else {

            LorreRelLog.d("do login");

            // Each channel gets its own request code, REQUESTCODE_BASE plus the enum ordinal. For
            // example, ordinal 3 gives 39720 + 3 = 39723. Reordering LorreRelChannelType changes
            // these codes.
            doLogin(activity, chType, REQUESTCODE_BASE + chType.ordinal(), new LorreRelChannelListener<String>() {

                // The string the channel returns from its sign-in is not used. The user is always
                // read afterwards through localuser, so both paths hand over the same kind of
                // LorreRelUserInfo.
                @Override
                public void onSuccess(String data) {

                    localuser(activity, chType, new LorreRelListener<LorreRelUserInfo>() {

                        @Override
                        public void onSuccess(final LorreRelUserInfo userinfo) {
                            listener.onSuccess(userinfo);
                        }

                        @Override
                        public void onFailure(LorreRelError error) {

                            if (error.getCode() == LorreRelChannelError.CODE_AUTH_LOCALUSER_UNKNOWN_ERROR) {
                                logout(activity, new LorreRelCommonListener() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onFailure(LorreRelError error) {

                                    }
                                });
                            }

                            listener.onFailure(error);
                        }
                    });
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }

                @Override
                public void onFailure(LorreRelError error) {
                    listener.onFailure(error);
                }
            });
        }
    }

    /**
     * Nothing is sent before the consent step in agreeView reports success. Only then is the login
     * Runnable passed to executeRequest, where connectivity, readiness and channel type are
     * checked in that order before any sign-in.
     */
    public void login(@NonNull final Activity activity, @NonNull final LorreRelChannelType chType, @NonNull final LorreRelChannelListener listener) {

        // agree view
        agreeView(activity, new LorreRelListener<String>() {

            @Override
            public void onSuccess(String result) {

                final Runnable loginRequest = new Runnable() {
                    @Override
                    public void run() {

                        LorreRelLog.v("login - " + chType.name());

                        // Connectivity is checked first, so a device with no network gets error
                        // 3001 even when setup is also incomplete.
                        if (LorreRelUtils.isConnectivity(LorreRel.getInstance().getApplicationContext()) == false) {
                            listener.onFailure(new LorreRelError(3001, LorreRelUtils.getStringByRes(LorreRel.getInstance().getApplicationContext(), R.string.common_check_network)));
                            return;
                        }

                        if (LorreRel.getInstance().isReady() == false) {
                            listener.onFailure(new LorreRelError(1, LorreRelUtils.getStringByRes(LorreRel.getInstance().getApplicationContext(), R.string.common_fail_setup)));
                            return;
                        }

                        // THIRDPARTYSDK logins need a caller-supplied user id, which only
                        // loginByThirdPartySDK accepts. On this path the method shows a toast and
                        // returns.
                        if (chType == LorreRelChannelType.THIRDPARTYSDK) {
                            LorreRel.getInstance().safetyToast("If you want to use 'THIRDPARTYSDK' type, you must use loginByThirdPartySDK api.");
                            return;
                        }

                        // A social channel gives a user through socialLogin before the server
                        // call. GUEST skips the channel and goes straight to doGuest, so
                        // LoginCompleteListener gets null user info and builds an empty one.
                        if (chType != LorreRelChannelType.GUEST) {
                            socialLogin(activity, chType, new LorreRelChannelListener<LorreRelUserInfo>() {

                                @Override
                                public void onSuccess(final LorreRelUserInfo userInfo) {

                                    // A channel that reports success with no user fails the login
                                    // with code 5 before any server call.
                                    if (userInfo == null) {
                                        listener.onFailure(new LorreRelError(5, "userinfo was null"));
                                        return;
                                    }

                                    LorreRelLog.v(userInfo.toString());

                                    // add logging
                                    String username = userInfo.getUserId();
                                    // When the channel gives no user id, the social id LorreRel
                                    // already holds is used instead, and the gap is reported
                                    // through LorreRelSendLog.
                                    if (TextUtils.isEmpty(username) == true) {
                                        LorreRelSendLog.custom("socialLogin", "userInfo.getUserId() is empty! try to use getSocialId() api - " + LorreRel.getInstance().getSocialId() + " - " + LorreRel.getInstance().getSocialProvider());
                                        username = LorreRel.getInstance().getSocialId();

                                        final String provider = LorreRel.getInstance().getSocialProvider();
                                        // This check only adds a log entry. For example, a KAKAO
                                        // login while getSocialProvider returns "googleplay" logs
                                        // the mismatch, and the social id is still used as the
                                        // username.
                                        if (TextUtils.isEmpty(provider) == false && chType.name().toLowerCase().equals(provider) == false) {
                                            String email = "";
                                            // getEmail is wrapped so that a failure here only
                                            // loses the email from the log line.
                                            try {
                                                email = userInfo.getEmail();
                                            } catch(Exception ex) {
                                                LorreRelSendLog.custom("socialLogin", "getEmail exception 1 - " + ex.getMessage());
                                            }
                                            LorreRelSendLog.custom("socialLogin", "provider is different with getSocialProvider api! - " + email);
                                        }
                                    }

                                    // add logging
                                    if (TextUtils.isEmpty(username) == true) {
                                        String email = "";
                                        try {
                                            email = userInfo.getEmail();
                                        } catch(Exception ex) {
                                            LorreRelSendLog.custom("socialLogin", "getEmail exception 2 - " + ex.getMessage());
                                        }
                                        LorreRelSendLog.custom("socialLogin", "username empty finally! - " + email);
                                    }

                                    // The server receives the username, the channel's token, the
                                    // lowercased provider and the email. Its result, a member id
                                    // string, reaches LoginCompleteListener, which completes the
                                    // caller's listener.
                                    LorreRel.getInstance().doLinkingByUser(
                                            activity,
                                            username,
                                            userInfo.getToken(),
                                            chType.name().toLowerCase(),
                                            userInfo.getEmail(),
                                            new LoginCompleteListener(activity, chType, userInfo, listener));
                                }

                                @Override
                                public void onCancel() {
                                    listener.onCancel();
                                }

                                @Override
                                public void onFailure(LorreRelError error) {
                                    listener.onFailure(error);
                                }
                            });
                        } else {
                            // Guest sign-in needs no channel session. The provider sent is
                            // "guest", from the lowercased enum name.
                            LorreRel.getInstance().doGuest(activity, chType.name().toLowerCase(), new LoginCompleteListener(activity, chType, null, listener));
                        }
                    }
                };

                // All checks and the sign-in run inside loginRequest, not during this call, so
                // login itself returns before any of them.
                LorreRel.getInstance().executeRequest(loginRequest);
            }

            // If consent fails or is refused, the error is logged and forwarded, and no login
            // request is queued.
            @Override
            public void onFailure(LorreRelError error) {
                LorreRelLog.e(error.getMessage());
                listener.onFailure(error);
            }
        });
    }

    /**
     * Decides whether consent is needed. With auto-agree off, it reports success at once. With
     * auto-agree on, an earlier login or a stored agree flag skips the dialog. Only a first-time
     * user with no last login type sees showAgreeDialog. Every success reports an empty string,
     * and the dialog's LorreRelAgreeInfo is discarded.
     */
    private void agreeView(@NonNull final Activity activity, @Nonnull final LorreRelListener listener) {
        if( LorreRel.getInstance().isAutoAgree() == false ) {
            listener.onSuccess("");
            return;
        }

        // The agree flag is kept in the "name_gamepotdevice" preferences, apart from the
        // "name_gamepotcommon" file that holds the last login type. Once set here or by the branch
        // below, it stays true for later logins.
        boolean isAgreeChecked = LorreRelSharedPref.get(LorreRel.getInstance().getApplicationContext(), "name_gamepotdevice", "key_agree_checked", false);
        // 이전 로그인 기록을 체크한다. 기록이 존재하면 동의 페이지 표시하지 않도록 설정
        if( isAgreeChecked == false && TextUtils.equals(getLastLoginType().name().toLowerCase(), "none") == false ) {
            LorreRelLog.d("showAgreeDialog is already checked. lastLoginType is exist.");
            isAgreeChecked = true;
            // 저장
            LorreRelSharedPref.set(LorreRel.getInstance().getApplicationContext(), "name_gamepotdevice", "key_agree_checked", true);
        }

        final String lastLogin = getLastLoginType().name().toLowerCase();
        // 이전 로그인 기록이 있다면 동의창을 표시하지 않는다.
        if( TextUtils.equals(lastLogin, "none") == false ) {
            listener.onSuccess("");
            return;
        }

        if (isAgreeChecked == true) {
            listener.onSuccess("");
            return;
        }

        // Without a builder from LorreRel, a default builder is used with the push-status toast
        // turned on.
        LorreRelAgreeBuilder builder = LorreRel.getInstance().getAutoAgreeBuilder();
        if( builder == null ) {
            builder = new LorreRelAgreeBuilder();
            builder.setShowToastPushStatus(true);
        }

        LorreRel.getInstance().showAgreeDialog(activity, builder, new LorreRelListener<LorreRelAgreeInfo>() {

            @Override
            public void onSuccess(LorreRelAgreeInfo agreeinfo) {
                listener.onSuccess("");
            }

            @Override
            public void onFailure(LorreRelError error) {
                listener.onFailure(error);
            }
        });
    }

    /**
     * Turns the server's login result into the caller's callbacks. A member id string comes in,
     * and a LorreRelUserInfo with member id and token goes out, after an optional GOOGLEPLAY
     * sign-in and an app-status check. Failures are mapped to maintenance or plain failure.
     */
    private class LoginCompleteListener implements LorreRelListener<String> {
        LorreRelListener listener;
        Activity activity;
        LorreRelChannelType type;
        LorreRelUserInfo userinfo;

        public LoginCompleteListener(Activity activity, LorreRelChannelType type, LorreRelUserInfo userinfo, LorreRelListener listener) {
            this.activity = activity;
            this.type = type;
            // Guest and third-party logins pass no user info. An empty LorreRelUserInfo is used so
            // that member id and token can still be set on it.
            if( userinfo == null ) {
                this.userinfo = new LorreRelUserInfo();
            }
            else {
                this.userinfo = userinfo;
            }
            this.listener = listener;
        }

        /**
         * When enableGPG is set and GOOGLEPLAY is registered, a GOOGLEPLAY socialLogin runs first.
         * Cancel, success and failure all end in handleSuccess with the same member id, so the GPG
         * result never changes whether the login succeeds.
         */
        @Override
        public void onSuccess(final String memberid) {

            LorreRelLog.v("enableGPG - " + enableGPG);

            if( enableGPG == true ) {

                if( mChannels.get(LorreRelChannelType.GOOGLEPLAY) != null ) {

                    socialLogin(activity, LorreRelChannelType.GOOGLEPLAY, new LorreRelChannelListener<LorreRelUserInfo>() {

                        @Override
                        public void onCancel() {
                            // the user canceled the sign in flow
                            LorreRelLog.d("enableGPG - onCancel");

                            // The token comes from LorreRel when the GPG step ends, not from the
                            // channel user info, so all three outcomes hand over the same server
                            // token.
                            handleSuccess(memberid, LorreRel.getInstance().getToken());
                        }

                        @Override
                        public void onSuccess(LorreRelUserInfo userInfo) {
                            LorreRelLog.d("enableGPG - onSuccess : " + userInfo.toString());

                            handleSuccess(memberid, LorreRel.getInstance().getToken());
                        }

                        @Override
                        public void onFailure(LorreRelError error) {
                            LorreRelLog.d("enableGPG - onFailure : " + error.getMessage());

                            handleSuccess(memberid, LorreRel.getInstance().getToken());
                        }
                    });
                }
                else {
                    // GPG was asked for but no GOOGLEPLAY channel was added. The GPG step is
                    // skipped with warnings and the login still succeeds.
                    LorreRelLog.w("You was called enableGPG api but don't call addChannel api. You must call addChannel api before call login api.");
                    LorreRelLog.w("GPG login was ignored.");

                    handleSuccess(memberid, LorreRel.getInstance().getToken());
                }
            }
            else {

                handleSuccess(memberid, LorreRel.getInstance().getToken());
            }
        }

        @Override
        public void onFailure(LorreRelError error) {

            // Only error code 411 going to a LorreRelAppStatusChannelListener is read as
            // maintenance. The message must be JSON with localeMessage, url, startedAt and
            // endedAt, and optString gives "" for a missing key. If the message fails to parse,
            // the error is logged and falls through to onFailure.
            if( error != null && error.getCode() == 411 && listener instanceof LorreRelAppStatusChannelListener ) {

                try {
                        JSONObject maintenanceObj = new JSONObject(error.getMessage());

                        LorreRelAppStatus appStatus = new LorreRelAppStatus(
                                maintenanceObj.optString("localeMessage"),
                                maintenanceObj.optString("url"),
                                maintenanceObj.optString("startedAt"),
                                maintenanceObj.optString("endedAt"));

                        ((LorreRelAppStatusChannelListener)listener).onMainternance(appStatus);
                        return;
                    } catch (Exception e) {
                        LorreRelLog.e("maintenanceObj = " + error.toString(), e);
                    }
            }

            // Reached for a null error, any other code, a plain listener, or a 411 whose message
            // failed to parse.
            listener.onFailure(error);
        }

        /**
         * Member id and token are set on the user info before the null-listener check, so the
         * object is filled even when no one is told.
         */
        private void handleSuccess(final String memberid, final String token) {
            userinfo.setMemberid(memberid);
            userinfo.setToken(token);
            if( listener == null ) {
                LorreRelLog.e("listener is null");
                return;
            }

            // How the status outcome maps to the callback: success and failure both give
            // onSuccess. Need-update gives onNeedUpdate with the user info attached as the result
            // payload for an app-status listener, and onSuccess otherwise. Maintenance gives
            // onMainternance, with no payload attached, for an app-status listener, and onSuccess
            // otherwise.
            LorreRel.getInstance().checkAppStatus(new LorreRelAppStatusResultListener() {

                @Override
                public void onSuccess() {
                    listener.onSuccess(userinfo);
                }

                @Override
                public void onFailure(LorreRelError error) {
                    // A failed status check does not block the login. The signed-in user is still
                    // reported as a success.
                    listener.onSuccess(userinfo);
                }

                @Override
                public void onNeedUpdate(LorreRelAppStatus appstatus) {
                    if( listener instanceof LorreRelAppStatusChannelListener ) {
                        appstatus.setResultPayload(userinfo);
                        ((LorreRelAppStatusChannelListener)listener).onNeedUpdate(appstatus);
                    }
                    else {
                        listener.onSuccess(userinfo);
                    }
                }

                @Override
                public void onMainternance(LorreRelAppStatus appstatus) {
                    if( listener instanceof LorreRelAppStatusChannelListener ) {
                        ((LorreRelAppStatusChannelListener)listener).onMainternance(appstatus);
                    }
                    else {
                        listener.onSuccess(userinfo);
                    }
                }
            });


        }
    }

    /**
     * Ends the current session in two steps, inside the Runnable handed to executeRequest: the
     * channel of the stored last login type first, then the server through doLogout. Connectivity
     * and readiness are checked first, with the same errors as in login.
     */
    public void logout(@NonNull final Activity activity, @NonNull final LorreRelCommonListener listener) {

        final Runnable logoutRequest = new Runnable() {
            @Override
            public void run() {

                LorreRelLog.v("logout");

                if (LorreRelUtils.isConnectivity(LorreRel.getInstance().getApplicationContext()) == false) {
                    listener.onFailure(new LorreRelError(3001, LorreRelUtils.getStringByRes(LorreRel.getInstance().getApplicationContext(), R.string.common_check_network)));
                    return;
                }

                if (LorreRel.getInstance().isReady() == false) {
                    listener.onFailure(new LorreRelError(1, LorreRelUtils.getStringByRes(LorreRel.getInstance().getApplicationContext(), R.string.common_fail_setup)));
                    return;
                }

                // This read defaults to "", not "none" as getLastLoginType does, so a missing key
                // takes the server-only branch below.
                final String lastlogintype = LorreRelSharedPref.get(LorreRel.getInstance().getApplicationContext(), "name_gamepotcommon", "key_lastlogintype", "");
                // An empty stored type, GUEST or THIRDPARTYSDK has no channel session to end, so
                // only the server logout runs. Any other stored value must match a
                // LorreRelChannelType name once uppercased, or valueOf throws
                // IllegalArgumentException.
                if ("".equals(lastlogintype) == true || LorreRelChannelType.GUEST.name().toLowerCase().equals(lastlogintype) == true || LorreRelChannelType.THIRDPARTYSDK.name().toLowerCase().equals(lastlogintype)) {
                    LorreRel.getInstance().doLogout(lastlogintype, listener);

                } else {

                    // The server logout runs only after the channel logout succeeds. A channel
                    // failure is passed on and the server session is left as it is.
                    logout(activity, LorreRelChannelType.valueOf(lastlogintype.toUpperCase()), new LorreRelListener<String>() {
                        @Override
                        public void onSuccess(String s) {

                            LorreRel.getInstance().doLogout(lastlogintype, listener);
                        }

                        @Override
                        public void onFailure(LorreRelError error) {

                            listener.onFailure(error);
                        }
                    });
                }
            }
        };

        LorreRel.getInstance().executeRequest(logoutRequest);
    }

    /**
     * Unlike login, this path has no consent step and no connectivity or readiness checks. It
     * sends the caller's user id with provider "thirdpartysdk", and because the user info is null,
     * the caller receives a fresh LorreRelUserInfo that holds only member id and token.
     */
    public void loginByThirdPartySDK(@NonNull final Activity activity, @NonNull final String userid, @NonNull final LorreRelChannelListener listener) {

        final Runnable loginByThirdPartySDKRequest = new Runnable() {
            @Override
            public void run() {

                LorreRelLog.v("loginByThirdPartySDK");

                LorreRel.getInstance().doLoginByThirdPartySDK(
                        activity,
                        userid,
                        LorreRelChannelType.THIRDPARTYSDK.name().toLowerCase(),
                        new LoginCompleteListener(activity, LorreRelChannelType.THIRDPARTYSDK, null, listener));
            }
        };

        LorreRel.getInstance().executeRequest(loginByThirdPartySDKRequest);
    }

    /**
     * Removes the member in two steps, like logout. The channel of the last login type is signed
     * out or unregistered first, and then doDeleteMember runs on the server. Connectivity and
     * readiness are checked first.
     */
    public void deleteMember(@NonNull final Activity activity, @NonNull final LorreRelCommonListener listener) {

        final Runnable deleteMemberRequest = new Runnable() {
            @Override
            public void run() {

                LorreRelLog.v("deletemember");

                if (LorreRelUtils.isConnectivity(LorreRel.getInstance().getApplicationContext()) == false) {
                    listener.onFailure(new LorreRelError(3001, LorreRelUtils.getStringByRes(LorreRel.getInstance().getApplicationContext(), R.string.common_check_network)));
                    return;
                }

                if (LorreRel.getInstance().isReady() == false) {
                    listener.onFailure(new LorreRelError(1, LorreRelUtils.getStringByRes(LorreRel.getInstance().getApplicationContext(), R.string.common_fail_setup)));
                    return;
                }

                final String lastlogintype = LorreRelSharedPref.get(LorreRel.getInstance().getApplicationContext(), "name_gamepotcommon", "key_lastlogintype", "");
                // An empty value, GUEST or THIRDPARTYSDK has no channel session to end, so only
                // the server deletion runs.
                if ("".equals(lastlogintype) == true || LorreRelChannelType.GUEST.name().toLowerCase().equals(lastlogintype) == true  || LorreRelChannelType.THIRDPARTYSDK.name().toLowerCase().equals(lastlogintype)) {
                    LorreRel.getInstance().doDeleteMember(lastlogintype, listener);

                } else {

                    // KAKAO의 경우 unregister API 를 사용해야함.
                    if (LorreRelChannelType.KAKAO.name().toLowerCase().equals(lastlogintype) == true) {

                        // The server deletion runs only after the KAKAO unregister succeeds. A
                        // failure is passed on and the member is kept.
                        unregister(activity, LorreRelChannelType.valueOf(lastlogintype.toUpperCase()), new LorreRelListener<String>() {
                            @Override
                            public void onSuccess(String s) {

                                LorreRel.getInstance().doDeleteMember(lastlogintype, listener);
                            }

                            @Override
                            public void onFailure(LorreRelError error) {

                                listener.onFailure(error);
                            }
                        });
                    }
                    else {

                        // Any other stored type is signed out of its channel first. The name must
                        // match a LorreRelChannelType constant once uppercased, or valueOf throws.
                        logout(activity, LorreRelChannelType.valueOf(lastlogintype.toUpperCase()), new LorreRelListener<String>() {
                            @Override
                            public void onSuccess(String s) {

                                LorreRel.getInstance().doDeleteMember(lastlogintype, listener);
                            }

                            @Override
                            public void onFailure(LorreRelError error) {

                                listener.onFailure(error);
                            }
                        });
                    }
                }
            }
        };

        LorreRel.getInstance().executeRequest(deleteMemberRequest);
    }

    /**
     * Links one more provider to the member already signed in. Only readiness is checked. The
     * channel sign-in from socialLogin then goes to doCreateLinking with the channel user id, an
     * empty token string, the provider and the email.
     */
    public void createLinking(@NonNull final Activity activity, @NonNull final LorreRelChannelType chType, @NonNull final LorreRelChannelListener listener) {

        final Runnable createLinkingRequest = new Runnable() {
            @Override
            public void run() {

                LorreRelLog.v("createLinking - " + chType.name());

                LorreRelUtils.checkNotNull(listener);

                if (LorreRel.getInstance().isReady() == false) {
                    listener.onFailure(new LorreRelError(1, LorreRelUtils.getStringByRes(LorreRel.getInstance().getApplicationContext(), R.string.common_fail_setup)));
                    return;
                }

                socialLogin(activity, chType, new LorreRelChannelListener<LorreRelUserInfo>() {
                    @Override
                    public void onSuccess(final LorreRelUserInfo userInfo) {

                        LorreRelLog.v(userInfo.toString());

                        LorreRel.getInstance().doCreateLinking(userInfo.getUserId(), "", chType.name().toLowerCase(), userInfo.getEmail(), new LorreRelListener<String>() {

                            @Override
                            public void onSuccess(String agree) {

                                // After a link is made, the linked channel becomes the last login
                                // type, so later logout and deleteMember calls act on it. The
                                // stored guest member id and password are removed.
                                LorreRelSharedPref.set(LorreRel.getInstance().getApplicationContext(), "name_gamepotcommon", "key_lastlogintype", chType.name().toLowerCase());
                                LorreRelSharedPref.remove(LorreRel.getInstance().getApplicationContext(), "name_gamepotcommon", "key_guestmemberid");
                                LorreRelSharedPref.remove(LorreRel.getInstance().getApplicationContext(), "name_gamepotcommon", "key_guestpassword");

                                // The user info returned to the caller gets the member id and
                                // token that LorreRel holds after linking.
                                userInfo.setMemberid(LorreRel.getInstance().getMemberId());
                                userInfo.setToken(LorreRel.getInstance().getToken());

                                listener.onSuccess(userInfo);
                            }

                            @Override
                            public void onFailure(LorreRelError error) {

                                // The server refused the link, so the channel is signed back out
                                // and does not keep a session for a provider that is not linked.
                                LorreRelChannel.this.logout(activity, chType, null);

                                listener.onFailure(error);
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        listener.onCancel();
                    }

                    @Override
                    public void onFailure(LorreRelError error) {
                        listener.onFailure(error);
                    }
                });
            }
        };

        LorreRel.getInstance().executeRequest(createLinkingRequest);
    }

    /**
     * Unlinks one provider. The request is refused when the current login or the target is GUEST,
     * and also when no linked id is stored for the target. Otherwise doDeleteLinking runs with the
     * GraphQL id, the last login type moves to the first returned edge's provider, and the
     * unlinked channel is signed out.
     */
    public void deleteLinking(@NonNull final Activity activity, @NonNull final LorreRelChannelType chType, @NonNull final LorreRelCommonListener listener) {

        final Runnable deleteLinkingRequest = new Runnable() {
            @Override
            public void run() {

                LorreRelLog.v("deleteLinking - " + chType.name());

                LorreRelUtils.checkNotNull(listener);

                if (LorreRel.getInstance().isReady() == false) {
                    listener.onFailure(new LorreRelError(1, LorreRelUtils.getStringByRes(LorreRel.getInstance().getApplicationContext(), R.string.common_fail_setup)));
                    return;
                }

                if (getLastLoginType() == LorreRelChannelType.GUEST || chType == LorreRelChannelType.GUEST) {
                    listener.onFailure(new LorreRelError(LorreRelChannelError.CODE_AUTH_UNLINKING_ONLY_SOCIAL, LorreRelUtils.getStringByRes(LorreRel.getInstance().getApplicationContext(), R.string.deletelinking_guest)));
                    return;
                }

                // 이미 연동이 안된 경우
                final String linkedid = LorreRel.getInstance().doGetLinkedId(chType.name().toLowerCase());
                if (TextUtils.isEmpty(linkedid) == true) {
                    listener.onFailure(new LorreRelError(LorreRelChannelError.CODE_AUTH_UNLINKING_INVALID_CHANNELTYPE, LorreRelUtils.getStringByRes(LorreRel.getInstance().getApplicationContext(), R.string.deletelinking_not_linked)));
                    return;
                }

                // getGraphQLId turns the stored linked id into the id form that doDeleteLinking
                // expects. Its result is a list of linking edges.
                LorreRel.getInstance().doDeleteLinking(LorreRelUtils.getGraphQLId(linkedid), new LorreRelListener<List<LinkingsQuery.Edge>>() {

                    @Override
                    public void onSuccess(List<LinkingsQuery.Edge> result) {

                        // A null list is reported as error 4001 and returns before the channel
                        // logout below.
                        if (result == null) {
                            listener.onFailure(new LorreRelError(4001, "something wrong. look at the logcat"));
                            return;
                        }
                        else {
                            // 조회에서는 성공했지만 연동이 0개인 경우는 있을수 없음(guest제외)
                            if( result.isEmpty() == false ) {
                                // The loop stops after the first edge, so only that edge's
                                // provider is stored. For example, if the first edge's provider is
                                // "googleplay", key_lastlogintype becomes "googleplay".
                                for (final LinkingsQuery.Edge edge : result) {

                                    LorreRelLog.i("change last login type - " + edge.node().provider());
                                    LorreRelSharedPref.set(LorreRel.getInstance().getApplicationContext(), "name_gamepotcommon", "key_lastlogintype", edge.node().provider());
                                    break;
                                }

                                listener.onSuccess();
                            }
                            else {
                                LorreRelLog.e("something wrong!");
                            }
                        }

                        // This is reached for any non-null list, empty or not, and signs the
                        // unlinked channel out after the caller has been told.
                        LorreRelChannel.this.logout(activity, chType, null);
                    }

                    @Override
                    public void onFailure(LorreRelError error) {

                        listener.onFailure(error);
                    }
                });
            }
        };

        LorreRel.getInstance().executeRequest(deleteLinkingRequest);
    }

    public void showLoginWithUI(@NonNull final Activity activity, @NonNull final LorreRelChannelLoginBuilder builder, @NonNull final LorreRelAppStatusChannelLoginDialogListener listener) {

        LorreRelUtils.runningOnUiThread();

        if (builder == null || listener == null) {
            LorreRel.getInstance().safetyToast("builder and listener are required.");
            return;
        }

        LorreRelChannelLoginDialog dialog = new LorreRelChannelLoginDialog(activity, builder, listener);
        dialog.show();

    }

    //----------------------------------------------------------------------------------------------
    // Google Play Game Services

    private boolean checkGPGFeatures()
    {
        // GPG calls go through only when GOOGLEPLAY is registered and either enableGPG is set or
        // the last login was GOOGLEPLAY. For example, with enableGPG false and a last login of
        // KAKAO, this returns false and each GPG method returns without doing anything.
        if( mChannels == null ) {
            LorreRelLog.v("mChannels is null.");
            return false;
        }

        // safe checking
        if( mChannels.containsKey(LorreRelChannelType.GOOGLEPLAY) == false ) {
            return false;
        }

        if( enableGPG == false && getLastLoginType() != LorreRelChannelType.GOOGLEPLAY ) {
            LorreRelLog.d("current login type is not GOOGLEPLAY!");
            return false;
        }

        return true;
    }

    /**
     * Load Achievement List
     *
     * @param listener return callback
     */
    public void loadAchievements(@NonNull final Activity activity, @NonNull final LorreRelChannelListener listener)
    {

        LorreRelLog.v("loadAchievements");

        // When the gate fails, the method returns without calling the listener.
        if( checkGPGFeatures() == false ) return;

        try {
            // The GOOGLEPLAY channel must also implement LorreRelChannelGPGInterface. A
            // ClassCastException here is caught and only logged.
            LorreRelChannelGPGInterface channel = (LorreRelChannelGPGInterface) mChannels.get(LorreRelChannelType.GOOGLEPLAY);
            channel.doLoadAchievements(activity, listener);
        }
        catch (Exception ex) {
            LorreRelLog.e("loadAchievements exception", ex);
        }
    }

    /**
     * If the GOOGLEPLAY session is not valid, a sign-in runs first with GOOGLEPLAY's request code,
     * and the achievements screen opens only when it succeeds. A cancel or failure is only logged.
     */
    @UiThread
    public void showAchievement(@NonNull final Activity activity)
    {

        LorreRelLog.v("showAchievement");

        LorreRelUtils.runningOnUiThread();

        if( checkGPGFeatures() == false ) return;

        try {
            // isValidLogin cannot fail in checkChannel here, because checkGPGFeatures has already
            // confirmed that GOOGLEPLAY is registered.
            if (isValidLogin(activity, LorreRelChannelType.GOOGLEPLAY) == false) {

                doLogin(activity, LorreRelChannelType.GOOGLEPLAY, REQUESTCODE_BASE + LorreRelChannelType.GOOGLEPLAY.ordinal(), new LorreRelChannelListener<String>() {

                    @Override
                    public void onSuccess(String data) {

                        LorreRelChannelGPGInterface channel = (LorreRelChannelGPGInterface) mChannels.get(LorreRelChannelType.GOOGLEPLAY);
                        channel.doAchievement(activity);
                    }

                    @Override
                    public void onCancel() {
                        LorreRelLog.w("showAchievement - onCancel");
                    }

                    @Override
                    public void onFailure(LorreRelError error) {
                        LorreRelLog.w("showAchievement - onFailure - " + error.getMessage());
                    }
                });

            } else {

                LorreRelChannelGPGInterface channel = (LorreRelChannelGPGInterface) mChannels.get(LorreRelChannelType.GOOGLEPLAY);
                channel.doAchievement(activity);
            }
        }
        catch (Exception ex) {
            LorreRelLog.e("showAchievement exception", ex);
        }
    }

    /**
     * Unlike showAchievement, no session check or sign-in is done first. The unlock goes straight
     * to the channel.
     */
    public void unlockAchievement(@NonNull final Activity activity, @NonNull final String achievementid)
    {

        LorreRelLog.v("unlockAchievement - " + achievementid);

        if( checkGPGFeatures() == false ) return;

        try {
            LorreRelChannelGPGInterface channel = (LorreRelChannelGPGInterface) mChannels.get(LorreRelChannelType.GOOGLEPLAY);
            channel.doAchievementUnlock(activity, achievementid);
        }
        catch (Exception ex) {
            LorreRelLog.e("unlockAchievement exception", ex);
        }
    }

    public void incrementAchievement(@NonNull final Activity activity, @NonNull final String achievementid, int numsteps)
    {

        LorreRelLog.v("incrementAchievement - " + achievementid + ", " + numsteps);

        if( checkGPGFeatures() == false ) return;

        // A negative step count is dropped without a message. Zero is passed on. For example, -1
        // returns here and 0 reaches doAchievementIncrement.
        if( numsteps < 0 ) return;

        try {
            LorreRelChannelGPGInterface channel = (LorreRelChannelGPGInterface) mChannels.get(LorreRelChannelType.GOOGLEPLAY);
            channel.doAchievementIncrement(activity, achievementid, numsteps);
        }
        catch (Exception ex) {
            LorreRelLog.e("incrementAchievement exception", ex);
        }
    }

    /**
     * Same shape as showAchievement. A missing GOOGLEPLAY session starts a sign-in, and the
     * leaderboard opens only when it succeeds. A cancel or failure is only logged.
     */
    @UiThread
    public void showLeaderboard(@NonNull final Activity activity)
    {

        LorreRelLog.v("showLeaderboard");

        LorreRelUtils.runningOnUiThread();

        if( checkGPGFeatures() == false ) return;

        try {
            if (isValidLogin(activity, LorreRelChannelType.GOOGLEPLAY) == false) {

                doLogin(activity, LorreRelChannelType.GOOGLEPLAY, REQUESTCODE_BASE + LorreRelChannelType.GOOGLEPLAY.ordinal(), new LorreRelChannelListener<String>() {

                    @Override
                    public void onSuccess(String data) {

                        LorreRelChannelGPGInterface channel = (LorreRelChannelGPGInterface) mChannels.get(LorreRelChannelType.GOOGLEPLAY);
                        channel.doLeaderboard(activity);
                    }

                    @Override
                    public void onCancel() {
                        LorreRelLog.w("showLeaderboard - onCancel");
                    }

                    @Override
                    public void onFailure(LorreRelError error) {
                        LorreRelLog.w("showLeaderboard - onFailure - " + error.getMessage());
                    }
                });

            } else {

                LorreRelChannelGPGInterface channel = (LorreRelChannelGPGInterface) mChannels.get(LorreRelChannelType.GOOGLEPLAY);
                channel.doLeaderboard(activity);
            }
        }
        catch (Exception ex) {
            LorreRelLog.e("showLeaderboard exception", ex);
        }
    }

    public void submitScoreLeaderboard(@NonNull final Activity activity, @NonNull final String leaderboardid, int score)
    {

        LorreRelLog.v("submitScoreLeaderboard - " + leaderboardid + ", " + score);

        if( checkGPGFeatures() == false ) return;

        // A negative score is dropped without a message. A score of 0 is still submitted.
        if( score < 0 ) return;

        try {
            LorreRelChannelGPGInterface channel = (LorreRelChannelGPGInterface) mChannels.get(LorreRelChannelType.GOOGLEPLAY);
            channel.doLeaderboardSubmitScore(activity, leaderboardid, score);
        }
        catch (Exception ex) {
            LorreRelLog.e("submitScoreLeaderboard exception", ex);
        }
    }

    /**
     * The flag is read on each later login completion and by checkGPGFeatures, so setting it has
     * no effect on a login that has already finished. onDestroy sets it back to false.
     */
    public void enableGPG(boolean enabled) {
        enableGPG = enabled;
    }

    // Google Play Game Services
    //----------------------------------------------------------------------------------------------
}
