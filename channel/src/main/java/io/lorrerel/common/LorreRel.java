/*
 * Keeps one shared instance holding the SDK setup, the logged-in member (id, token, linkings,
 * social id) and the calls to the SDK's server. Each server call goes through request, which posts
 * a JSON body on a single background thread, so calls reach the server one at a time in the order
 * made. It then hands the parsed answer back on the UI thread, where the per-call handler updates
 * the member state and calls the listener. setup must run before any call, because request, the
 * preferences and the toasts read the stored context and server address. Logout and member
 * deletion clear the member state, and deletion also forgets the stored guest credentials.
 */
package io.lorrerel.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import io.lorrerel.channel.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK core: the setup, the logged-in member and the calls to the SDK's server. Server calls
 * run off the UI thread, one at a time; every listener is called back on the UI thread.
 */
public class LorreRel {
    /**
     * The single instance, created when the class loads; getInstance always answers it.
     */
    private static final LorreRel ourInstance = new LorreRel();
    /**
     * Preference file holding the guest credentials and the last login type.
     */
    private static final String PREF_COMMON = "name_gamepotcommon";
    /**
     * The server could not be reached, or its answer could not be read.
     */
    private static final int CODE_SERVER_FAIL = 3002;

    /**
     * One worker thread: server calls queued here run strictly one after another, so a later call
     * never overtakes an earlier one.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private Context mContext;
    private String mServerUrl;
    private boolean mAutoAgree = false;
    private LorreRelAgreeBuilder mAutoAgreeBuilder;

    /**
     * Member state, set by loggedIn and reset by clearMember; empty strings and an empty list mean
     * no member is logged in.
     */
    private String mMemberId = "";
    private String mToken = "";
    private List<LinkingsQuery.Edge> mLinkings = new ArrayList<>();
    private String mSocialId = "";
    private String mSocialProvider = "";

    /**
     * Handler of a successful answer. A JSONException it throws, for example on a missing field,
     * is turned into the server failure error.
     */
    interface Answer {
        void onAnswer(JSONObject result) throws JSONException;
    }

    interface Failure {
        void onFailure(LorreRelError error);
    }

    public static LorreRel getInstance() {
        return ourInstance;
    }

    /**
     * Must run before LorreRelChannel is first used: its constructor reads this context. The
     * server address is the SDK server's base URL, for example "https://sdk.example.com".
     */
    public void setup(Context context, String serverUrl) {
        // Only the application context is kept, so the singleton holds no Activity beyond that
        // Activity's life.
        mContext = context.getApplicationContext();
        mServerUrl = serverUrl;
    }

    public boolean isReady() {
        // Ready only when setup has given both a context and a non-empty server address; a null or
        // empty address counts as not ready.
        return mContext != null && !TextUtils.isEmpty(mServerUrl);
    }

    public Context getApplicationContext() {
        return mContext;
    }

    /**
     * With auto agree on, the first login shows the agreement dialog, built from the given
     * builder (or a default one when it is null).
     */
    public void setAutoAgree(boolean autoAgree, LorreRelAgreeBuilder builder) {
        mAutoAgree = autoAgree;
        mAutoAgreeBuilder = builder;
    }

    public boolean isAutoAgree() {
        return mAutoAgree;
    }

    public LorreRelAgreeBuilder getAutoAgreeBuilder() {
        return mAutoAgreeBuilder;
    }

    public String getMemberId() {
        return mMemberId;
    }

    public String getToken() {
        return mToken;
    }

    public String getSocialId() {
        return mSocialId;
    }

    public void setSocialId(String socialId) {
        mSocialId = socialId;
    }

    public String getSocialProvider() {
        return mSocialProvider;
    }

    public void setSocialProvider(String socialProvider) {
        mSocialProvider = socialProvider;
    }

    /**
     * Runs the request on the UI thread, after the requests queued before it.
     */
    public void executeRequest(Runnable request) {
        // A new Handler on the main looper is made each time. The request is always deferred to a
        // later turn of the UI loop, even when the caller is already on the UI thread.
        new Handler(Looper.getMainLooper()).post(request);
    }

    public void safetyToast(final String message) {
        // Posted through executeRequest, so it may be called from the worker thread; it needs
        // setup, since it uses the stored context.
        executeRequest(() -> Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show());
    }

    public void showAgreeDialog(Activity activity, LorreRelAgreeBuilder builder, LorreRelListener<LorreRelAgreeInfo> listener) {
        new LorreRelAgreeDialog(activity, builder, listener).show();
    }

    //----------------------------------------------------------------------------------------------
    // Member

    /**
     * The first guest login creates a guest member and keeps its credentials; later ones log
     * that member in again.
     */
    public void doGuest(Activity activity, final String provider, final LorreRelListener<String> listener) {
        // Before the first guest login nothing is stored, so both fields go out as empty strings.
        // The server's answer then carries a password, which is saved with the member id and sent
        // on every later guest login.
        JSONObject body = json(
                "memberId", LorreRelSharedPref.get(mContext, PREF_COMMON, "key_guestmemberid", ""),
                "password", LorreRelSharedPref.get(mContext, PREF_COMMON, "key_guestpassword", ""));
        request("/guest", body, listener::onFailure, result -> {
            // Stored credentials are only replaced when the server hands out a password, so an
            // answer without one keeps the saved pair.
            if (result.has("password")) {
                LorreRelSharedPref.set(mContext, PREF_COMMON, "key_guestmemberid", result.getString("memberId"));
                LorreRelSharedPref.set(mContext, PREF_COMMON, "key_guestpassword", result.getString("password"));
            }
            loggedIn(provider, result, listener);
        });
    }

    /**
     * Logs in the member linked to this provider's user, or creates one.
     */
    public void doLinkingByUser(Activity activity, String userId, String token, final String provider, String email, final LorreRelListener<String> listener) {
        // The token and email go as given. A null email is left out of the body, since
        // JSONObject.put drops a key whose value is null.
        request("/social", json("provider", provider, "userId", userId, "token", token, "email", email), listener::onFailure,
                result -> loggedIn(provider, result, listener));
    }

    public void doLoginByThirdPartySDK(Activity activity, String userId, String provider, LorreRelListener<String> listener) {
        // Same server call as a social login, with an empty token and an empty email.
        doLinkingByUser(activity, userId, "", provider, "", listener);
    }

    /**
     * Runs on the UI thread from request's answer. A missing memberId, token or linkings field
     * throws JSONException, which request reports as the server failure.
     */
    private void loggedIn(String provider, JSONObject result, LorreRelListener<String> listener) throws JSONException {
        mMemberId = result.getString("memberId");
        mToken = result.getString("token");
        mLinkings = linkings(result);
        // Remembers which provider logged in last; clearMember removes it again.
        LorreRelSharedPref.set(mContext, PREF_COMMON, "key_lastlogintype", provider);
        listener.onSuccess(mMemberId);
    }

    public void doLogout(String provider, final LorreRelCommonListener listener) {
        request("/logout", json("provider", provider), listener::onFailure, result -> {
            // The state is cleared only after the server accepts; on failure the member stays
            // logged in.
            clearMember();
            listener.onSuccess();
        });
    }

    public void doDeleteMember(String provider, final LorreRelCommonListener listener) {
        request("/delete", json("provider", provider), listener::onFailure, result -> {
            clearMember();
            // Unlike logout, deletion also forgets the guest credentials, so the next guest login
            // creates a new guest member.
            LorreRelSharedPref.remove(mContext, PREF_COMMON, "key_guestmemberid");
            LorreRelSharedPref.remove(mContext, PREF_COMMON, "key_guestpassword");
            listener.onSuccess();
        });
    }

    private void clearMember() {
        mMemberId = "";
        mToken = "";
        mLinkings = new ArrayList<>();
        mSocialId = "";
        mSocialProvider = "";
        // Guest credentials are kept here, so after a logout the next guest login returns to the
        // same member.
        LorreRelSharedPref.remove(mContext, PREF_COMMON, "key_lastlogintype");
    }

    /**
     * Asks the server for the status of this app version.
     */
    public void checkAppStatus(final LorreRelAppStatusResultListener listener) {
        // Stays 0 when the package lookup fails; the check still goes to the server.
        int version = 0;
        try {
            version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (Exception ex) {
            LorreRelLog.e("checkAppStatus - no version", ex);
        }
        request("/status", json("version", version), listener::onFailure, result -> {
            // Fields missing from the answer become empty strings through optString.
            LorreRelAppStatus status = new LorreRelAppStatus(result.optString("message"), result.optString("url"),
                    result.optString("startedAt"), result.optString("endedAt"));
            // Only "update" and "maintenance" stop the app. Any other value, for example "ok",
            // reports success, while a missing status field throws and ends in onFailure with the
            // server failure error.
            switch (result.getString("status")) {
                case "update":
                    listener.onNeedUpdate(status);
                    break;
                case "maintenance":
                    listener.onMainternance(status);
                    break;
                default:
                    listener.onSuccess();
            }
        });
    }

    //----------------------------------------------------------------------------------------------
    // Linking

    public void doCreateLinking(String userId, String token, String provider, String email, final LorreRelListener<String> listener) {
        request("/link", json("provider", provider, "userId", userId, "token", token, "email", email), listener::onFailure, result -> {
            // The answer holds the full new list of linkings, which replaces the stored one; the
            // member id stays the same.
            mLinkings = linkings(result);
            listener.onSuccess(mMemberId);
        });
    }

    /**
     * Takes the linking's global id (LorreRelUtils.getGraphQLId) and answers the member's
     * remaining linkings.
     */
    public void doDeleteLinking(String linkingId, final LorreRelListener<List<LinkingsQuery.Edge>> listener) {
        // For example, the raw id "42" from doGetLinkedId goes out as
        // LorreRelUtils.getGraphQLId("42"), that is "TGlua2luZzo0Mg==".
        request("/unlink", json("id", linkingId), listener::onFailure, result -> {
            mLinkings = linkings(result);
            listener.onSuccess(mLinkings);
        });
    }

    public boolean doLinked(String provider) {
        return !TextUtils.isEmpty(doGetLinkedId(provider));
    }

    /**
     * The id of the logged-in member's linking with this provider, or "" when there is none.
     */
    public String doGetLinkedId(String provider) {
        // Returns the first linking whose provider name matches exactly, case included. With no
        // member logged in the list is empty and the answer is "".
        for (LinkingsQuery.Edge edge : mLinkings) {
            if (edge.node().provider().equals(provider)) {
                return edge.node().id();
            }
        }
        return "";
    }

    private static List<LinkingsQuery.Edge> linkings(JSONObject result) throws JSONException {
        List<LinkingsQuery.Edge> edges = new ArrayList<>();
        // Keeps the server's order. A missing linkings array, or a node without an id or a
        // provider, throws JSONException, which fails the whole call.
        JSONArray arr = result.getJSONArray("linkings");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject node = arr.getJSONObject(i);
            edges.add(new LinkingsQuery.Edge(new LinkingsQuery.Node(node.getString("id"), node.getString("provider"))));
        }
        return edges;
    }

    //----------------------------------------------------------------------------------------------
    // Server

    static JSONObject json(Object... pairs) {
        // Arguments alternate key and value, e.g. json("provider", "guest", "email", email), so
        // keys must be Strings and the count must be even. A null value leaves its key out, and a
        // value JSONObject refuses, such as a NaN double, surfaces as IllegalArgumentException.
        JSONObject obj = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                obj.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException ex) {
            throw new IllegalArgumentException(ex);
        }
        return obj;
    }

    /**
     * Posts the body to the server with the member's token. A refusal arrives as the server's
     * code and message.
     */
    void request(final String path, final JSONObject body, final Failure failure, final Answer answer) {
        // The address and token are read on the calling thread, before the request is queued. A
        // queued call therefore keeps the token it was made with, even if a login or logout
        // finishes first.
        final String url = mServerUrl + path;
        final String token = mToken;
        // Built here on the calling thread. It is the error answered for any exception in the
        // exchange and for an answer the handler cannot read.
        final LorreRelError serverFail = new LorreRelError(CODE_SERVER_FAIL, LorreRelUtils.getStringByRes(mContext, R.string.common_fail_server));
        mExecutor.execute(() -> {
            JSONObject result = null;
            LorreRelError error = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // Before any login the token is empty and no Authorization header is sent.
                if (!TextUtils.isEmpty(token)) {
                    conn.setRequestProperty("Authorization", "Bearer " + token);
                }
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                int status = conn.getResponseCode();
                // Codes below 400 count as success; from 400 on, the body comes from the error
                // stream.
                InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                // The \A delimiter makes next() read the whole body as one string. An empty body
                // throws, which lands in the catch below as the server failure.
                JSONObject answered = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                if (status < 400) {
                    result = answered;
                } else {
                    // A refusal keeps the server's code and message. Without a code field the HTTP
                    // status is used, e.g. a 403 answering {"message":"denied"} gives code 403
                    // with "denied".
                    error = new LorreRelError(answered.optInt("code", status), answered.optString("message"));
                }
            } catch (Exception ex) {
                LorreRelLog.e("request " + path, ex);
                // Any exception here ends as the same server failure: no connection, a timeout, or
                // a body that is not JSON, such as an HTML error page.
                error = serverFail;
            }

            final JSONObject _result = result;
            final LorreRelError _error = error;
            // The outcome goes back to the UI thread, so listeners, and the member fields their
            // handlers touch, are only updated there.
            executeRequest(() -> {
                // A null result means error was set by one of the two branches above.
                if (_result == null) {
                    failure.onFailure(_error);
                    return;
                }
                try {
                    answer.onAnswer(_result);
                } catch (JSONException ex) {
                    LorreRelLog.e("request " + path, ex);
                    // A handler that trips over a missing field reports the server failure instead
                    // of throwing on the UI thread.
                    failure.onFailure(serverFail);
                }
            });
        });
    }
}
