/*
 * Polls whether a view is visible and hands each result to a listener on the thread whose Looper
 * created the Handler. Each run reads the weakly held view and the flags, asks VisibilityChecker,
 * and reschedules itself only while the listener returns true; stop() cancels any pending run.
 */
package com.startapp.android.publish.adsCommon.visibility;

import android.os.Handler;
import android.view.View;

import java.lang.ref.WeakReference;

public final class ViewVisibilityPoller {
    /**
     * Held weakly so polling does not keep the view alive; once the view is collected, get()
     * yields null and that null is what VisibilityChecker receives.
     */
    private final WeakReference<View> viewRef;
    private final int flags;
    private final Handler handler;

    public ViewVisibilityPoller(View view, int flags, final ViewVisibilityPoller.VisibilityListener listener) {
        this.handler = new Handler();
        this.viewRef = new WeakReference<>(view);
        this.flags = flags;
        // Polls every 100 ms for as long as the listener asks for more updates
        this.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (listener.onUpdate(VisibilityChecker.isVisible(ViewVisibilityPoller.this.viewRef.get(),
                                ViewVisibilityPoller.this.flags))) {
                        handler.postDelayed(this, 100L);
                }

            }
        }, 100L);
    }

    public final void stop() {
        this.handler.removeCallbacksAndMessages(null);
    }

    public interface VisibilityListener {
        boolean onUpdate(boolean visible);
    }
}
