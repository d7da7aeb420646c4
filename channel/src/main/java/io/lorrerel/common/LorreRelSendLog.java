package io.lorrerel.common;

/**
 * Sends a tagged message to the SDK's server; a failure is only logged.
 */
public class LorreRelSendLog {

    public static void custom(String tag, String message) {
        LorreRelLog.w(tag + " - " + message);
        LorreRel.getInstance().request("/log", LorreRel.json("tag", tag, "message", message),
                error -> LorreRelLog.e("LorreRelSendLog - " + error), result -> { });
    }
}
