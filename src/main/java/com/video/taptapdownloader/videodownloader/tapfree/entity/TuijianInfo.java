package com.video.taptapdownloader.videodownloader.tapfree.entity;

/**
 * A recommended site on the home tab. Built-in entries use a drawable icon; ad entries would carry
 * a remote iconUrl instead, which no code sets yet.
 */
public class TuijianInfo {
    private final String name;
    private final int icon;
    private final String url;
    private final boolean isAd;
    private String iconUrl;

    public TuijianInfo(String name, int icon, String url, boolean isAd) {
        this.name = name;
        this.icon = icon;
        this.url = url;
        this.isAd = isAd;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public boolean isAd() {
        return isAd;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
