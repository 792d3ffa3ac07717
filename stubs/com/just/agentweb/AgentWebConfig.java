package com.just.agentweb;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import java.io.File;

/**
 * Replacement for AgentWeb's AgentWebConfig (not the real library): cookie and WebView disk-cache
 * clearing. Both may run off the main thread.
 */
public class AgentWebConfig {

    /** The callback may be null. */
    public static void removeAllCookies(ValueCallback<Boolean> callback) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(callback);
        cookieManager.flush();
    }

    /** Deletes the WebView's disk-cache directories (no WebView is made, so any thread will do). */
    public static void clearDiskCache(Context context) {
        File cacheDir = context.getCacheDir();
        File dataDir = new File(context.getApplicationInfo().dataDir);
        delete(new File(cacheDir, "WebView"));
        delete(new File(cacheDir, "org.chromium.android_webview"));
        delete(new File(cacheDir, "webviewCache"));
        delete(new File(dataDir, "app_webview/Cache"));
        delete(new File(dataDir, "app_webview/Default/HTTP Cache"));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
