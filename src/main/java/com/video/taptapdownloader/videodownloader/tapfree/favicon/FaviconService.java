package com.video.taptapdownloader.videodownloader.tapfree.favicon;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.video.taptapdownloader.videodownloader.tapfree.utils.UrlUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Site icons as PNG files under files/favicon/, one per main host, so bookmark, history and
 * suggestion rows of the same site all find the icon a page sent.
 */
public class FaviconService {
    private static final String TAG = "FaviconService";

    /**
     * The absolute path of the stored icon for the page's site, or null when there is none.
     */
    public static String getFavicon(Context context, String pageUrl) {
        File file = iconFile(context, pageUrl);
        return file != null && file.isFile() ? file.getAbsolutePath() : null;
    }

    public static void writeFavicon(Context context, String pageUrl, Bitmap bitmap) {
        File file = iconFile(context, pageUrl);
        if (file == null || bitmap == null) {
            return;
        }
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.w(TAG, "icon not saved for " + pageUrl, e);
        }
    }

    private static File iconFile(Context context, String pageUrl) {
        String host = pageUrl == null ? null : UrlUtils.getMainHost(pageUrl);
        if (host == null || host.isEmpty()) {
            return null;
        }
        // Hosts hold only letters, digits, '-', '.' and ':' (port); anything else is replaced.
        return new File(new File(context.getFilesDir(), "favicon"), host.replaceAll("[^A-Za-z0-9.:-]", "_") + ".png");
    }
}
