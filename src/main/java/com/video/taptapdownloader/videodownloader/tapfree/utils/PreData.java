/*
 * Typed get and put overloads over one private SharedPreferences file; the overload is picked by
 * the type of the default or value passed, and each call opens the file again by name through
 * prefs.
 */
package com.video.taptapdownloader.videodownloader.tapfree.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.video.taptapdownloader.videodownloader.tapfree.base.Constants;

/**
 * The app's settings and flags, kept in one SharedPreferences file. Each getter returns the
 * default when the key was never written.
 */
public class PreData {

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(Constants.SHARED_FILE, Context.MODE_PRIVATE);
    }

    /**
     * A key already stored with a different type makes the getter throw ClassCastException.
     */
    public static boolean getDB(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static int getDB(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static String getDB(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    /**
     * apply updates the in-memory values at once, so a following getDB sees them, and writes to
     * disk in the background without reporting failure.
     */
    public static void putDB(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putDB(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putDB(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
