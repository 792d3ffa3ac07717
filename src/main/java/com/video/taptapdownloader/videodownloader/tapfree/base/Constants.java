/*
 * String keys for stored preferences and intent extras, numbered YINQIN codes from 1 to 6, and
 * server, which rewrites server addresses according to a system property. BaseApp and
 * CustomSettings read and write preferences through PreData using these keys, so changing a key's
 * value changes which stored entry is read.
 */
package com.video.taptapdownloader.videodownloader.tapfree.base;

public class Constants {
    public static final String WEB_USER_AGENT = "WEB_USER_AGENT";
    public static final String WEB_PC_MODE = "WEB_PC_MODE";
    public static final String AD_BLOCK = "AD_BLOCK";
    public static final String NEW_DOWNLOAD = "NEW_DOWNLOAD";
    public static final String SAVE_PASSWORD = "SAVE_PASSWORD";
    public static final String FULL_AD_TIME = "FULL_AD_TIME";
    public static final String BANNER_AD_TIME = "BANNER_AD_TIME";
    public static final String UPGRADE_MAIN = "UPGRADE_MAIN";
    public static final String RATINGGO = "RATINGGO";
    public static final String RATINGTAB = "RATINGTAB";
    public static final String RATINGMAIN = "RATINGMAIN";
    public static final String DOANLOAD_WIFI = "DOANLOAD_WIFI";
    public static final String IS_ACTION_BAR = "IS_ACTION_BAR";
    /**
     * Written once the default bookmarks are seeded; FIRST_LUNCH2 separately records that the
     * one-time tracking event was sent.
     */
    public static final String FIRST_LUNCH = "FIRST_LUNCH";
    public static final String FIRST_LUNCH2 = "FIRST_LUNCH2";
    public static final String SHARED_FILE = "SHARED_FILE";
    /**
     * BaseApp reads both flags to override the server configuration, and writes MUMA_A when the
     * server sends media_type 2.
     */
    public static final String MUMA = "MUMA";
    public static final String MUMA_A = "MUMA_A";

    public static final String IS_YINDAO = "IS_YINDAO";
    public static final String IS_YINDAO2 = "IS_YINDAO2";
    public static final String YOUTUBE_TIP = "YOUTUBE_TIP";
    public static final String YINDAO_2 = "YINDAO_2";

    public static final String ADFILTERSLASTUPDATED = "adFiltersLastUpdated";
    public static final String EASYLISTLASTMODIFIED = "easyListLastModified";

    public static final String INTENT_KEY1 = "INTENT_KEY1";
    public static final String INTENT_KEY2 = "INTENT_KEY2";
    public static final String YINQIN_TYPE = "YINQIN_TYPE";

    public static final int YINQIN_GOOGLE = 1;
    public static final int YINQIN_BING = 2;
    public static final int YINQIN_DUCKGO = 3;
    public static final int YINQIN_YAHOO = 4;
    public static final int YINQIN_BAIDU = 5;
    public static final int YINQIN_YOUTUBE = 6;
    public static final String FIRST_PLAY = "FIRST_PLAY";

    // The one setting for the app's servers: the system property "tapfree.server" (for example
    // http://127.0.0.1:8080) replaces the scheme and host of every server address; unset, they stay as written.
    public static final String SERVER_SETTING = "tapfree.server";

    /**
     * Returns url unchanged when the property is unset or empty. Otherwise it strips the leading
     * lowercase scheme and host and appends the rest to the property value, so the first-request
     * address keeps only /Videodw/first. A url whose scheme contains capitals does not match the
     * pattern and is appended whole.
     */
    public static String server(String url) {
        String base = System.getProperty(SERVER_SETTING);
        return base == null || base.isEmpty() ? url : base + url.replaceFirst("^[a-z]+://[^/]+", "");
    }
}
