package com.video.taptapdownloader.videodownloader.tapfree.event;

/**
 * Posted when the save-password setting changes; checked is its new state.
 */
public class SavePassEvent {
    private final boolean checked;

    public SavePassEvent(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }
}
