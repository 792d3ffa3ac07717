package com.video.taptapdownloader.videodownloader.tapfree.entity;

/**
 * One menu row: name, icon drawable and text colour (0 means unset, the adapter's default).
 */
public class MenuInfo {
    private final String name;
    private int iconId;
    private int textColor;

    public MenuInfo(String name, int iconId) {
        this.name = name;
        this.iconId = iconId;
    }

    public String getName() {
        return name;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
