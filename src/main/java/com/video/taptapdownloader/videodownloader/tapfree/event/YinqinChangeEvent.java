package com.video.taptapdownloader.videodownloader.tapfree.event;

/**
 * Posted when the search engine changes; type is one of the Constants.YINQIN_* values.
 */
public class YinqinChangeEvent {
    private final int type;

    public YinqinChangeEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
