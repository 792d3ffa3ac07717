package com.onesignal;

import android.content.Context;

/**
 * Stand-in for the OneSignal push SDK (not the real library): initialisation does nothing and no
 * push service is contacted.
 */
public class OneSignal {

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public enum OSInFocusDisplayOption {
        Notification
    }

    public static class Builder {
        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public void init() {
        }
    }
}
