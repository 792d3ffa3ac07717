package com.video.taptapdownloader.videodownloader.tapfree.event;

/**
 * Posted when a bookmark has been edited, with its new address and title.
 */
public class EditPageEvent {
    private final String url;
    private final String title;

    public EditPageEvent(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
