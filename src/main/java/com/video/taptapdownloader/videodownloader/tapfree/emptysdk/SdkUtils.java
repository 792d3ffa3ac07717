package com.video.taptapdownloader.videodownloader.tapfree.emptysdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the app's ads/analytics facade (not a real ad or analytics SDK): no ad is ever
 * loaded or shown, and events are only logged.
 */
public class SdkUtils {
    private static final String TAG = "SdkUtils";

    public static void onCreate(Application application) {
        Log.i(TAG, "ads/analytics stand-in: nothing to initialise");
    }

    public static void loadFull(Context context) {
    }

    /** False: there is no app-open ad to show. */
    public static boolean showOpen() {
        return false;
    }

    public static void loadOpen() {
    }

    public static void showFull() {
    }

    public static void track(String event, String value) {
        Log.i(TAG, "track " + event + ": " + value);
    }
}
