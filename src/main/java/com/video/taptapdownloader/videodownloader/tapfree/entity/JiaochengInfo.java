/*
 * Immutable pair of a tutorial page's display text and the resource id of its picture, fixed at
 * construction and only read.
 */
package com.video.taptapdownloader.videodownloader.tapfree.entity;

/**
 * One tutorial page: its text and its picture.
 */
public class JiaochengInfo {
    private final String name;
    private final int iconRes;

    public JiaochengInfo(String name, int iconRes) {
        this.name = name;
        this.iconRes = iconRes;
    }

    public String getName() {
        return name;
    }

    public int getIconRes() {
        return iconRes;
    }
}
