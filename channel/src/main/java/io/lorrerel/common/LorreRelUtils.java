/*
 * Small helpers shared by the SDK: string resources, null and UI-thread checks, a network check,
 * and the global id sent when deleting a linking.
 */
package io.lorrerel.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class LorreRelUtils {

    public static String getStringByRes(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    public static String getStringByRes(int resId) {
        // Uses the context from LorreRel.setup, so it only works after setup.
        return getStringByRes(LorreRel.getInstance().getApplicationContext(), resId);
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /**
     * Throws IllegalStateException when called off the UI thread.
     */
    public static void runningOnUiThread() {
        // Compares loopers, so a background thread with its own looper still fails the check.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("This method must be called on the UI thread.");
        }
    }

    public static boolean isConnectivity(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null and counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * The server's global id of a linking: "Linking:<id>" in Base64.
     */
    public static String getGraphQLId(String linkingId) {
        // For example "42" becomes the Base64 of "Linking:42", that is "TGlua2luZzo0Mg==", with no
        // line break added.
        return Base64.encodeToString(("Linking:" + linkingId).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
