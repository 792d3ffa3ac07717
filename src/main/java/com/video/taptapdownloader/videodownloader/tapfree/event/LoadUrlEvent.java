package com.video.taptapdownloader.videodownloader.tapfree.event;

/**
 * Asks the browser to open url, in the current tab or, when newTab is set, in a new one.
 */
public class LoadUrlEvent {
    private final String url;
    private final boolean newTab;

    public LoadUrlEvent(String url) {
        this(url, false);
    }

    public LoadUrlEvent(String url, boolean newTab) {
        this.url = url;
        this.newTab = newTab;
    }

    public String getUrl() {
        return url;
    }

    public boolean isNewTab() {
        return newTab;
    }
}
