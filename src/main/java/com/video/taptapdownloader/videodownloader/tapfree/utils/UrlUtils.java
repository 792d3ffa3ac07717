package com.video.taptapdownloader.videodownloader.tapfree.utils;

import android.text.TextUtils;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

public class UrlUtils {

    /** Second-level labels under which sites register one level deeper (example.co.uk). */
    private static final List<String> SECOND_LEVEL = Arrays.asList("co", "com", "net", "org", "gov", "edu", "ac");

    /**
     * The registrable part of the URL's host, without www., m., mobile. or other subdomains:
     * "https://www.youtube.com" and "https://m.youtube.com/watch" give "youtube.com",
     * "https://mobile.twitter.com" gives "twitter.com". Null when the URL has no host.
     */
    public static String getMainHost(String url) {
        if (url == null) {
            return null;
        }
        String host;
        try {
            host = new URI(url.trim()).getHost();
        } catch (Exception e) {
            return null;
        }
        if (host == null) {
            return null;
        }
        host = host.toLowerCase();
        if (host.matches("[0-9.]+") || host.startsWith("[")) {
            return host;
        }
        String[] labels = host.split("\\.");
        int keep = 2;
        if (labels.length > 2 && labels[labels.length - 1].length() == 2 && SECOND_LEVEL.contains(labels[labels.length - 2])) {
            keep = 3;
        }
        if (labels.length <= keep) {
            return host;
        }
        return TextUtils.join(".", Arrays.copyOfRange(labels, labels.length - keep, labels.length));
    }

    /**
     * True for null, "" and "about:blank": no page is loaded.
     */
    public static boolean isBlankUrl(String url) {
        return TextUtils.isEmpty(url) || "about:blank".equals(url);
    }
}
