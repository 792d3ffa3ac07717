package com.video.taptapdownloader.videodownloader.tapfree.ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.utils.GooglePlayUtil;

public class Globs {
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    /**
     * Opens this app's page in the store app, or in the browser when no store app is installed.
     */
    public static void rateus(Activity activity) {
        GooglePlayUtil.rate(activity);
    }

    /**
     * Shares the app's store link, with the image at imageUri attached when it is not null.
     */
    public static void shareApps(Activity activity, String imageUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_app, STORE_PAGE + activity.getPackageName()));
        if (imageUri != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }
}
