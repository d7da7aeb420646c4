/*
 * Reads and writes single string and boolean values in private preference files named by the
 * caller, such as the SDK's common file of guest credentials and last login type.
 */
package io.lorrerel.common;

import android.content.Context;

/**
 * Values kept on the device, by preference file name and key.
 */
public class LorreRelSharedPref {

    public static String get(Context context, String name, String key, String defValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defValue);
    }

    /**
     * A key must keep one type: reading a key stored as a String as a boolean throws
     * ClassCastException.
     */
    public static boolean get(Context context, String name, String key, boolean defValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    /**
     * apply writes to disk in the background, but a get right after it already sees the new value.
     */
    public static void set(Context context, String name, String key, String value) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void set(Context context, String name, String key, boolean value) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static void remove(Context context, String name, String key) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
