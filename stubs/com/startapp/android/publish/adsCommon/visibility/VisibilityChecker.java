package com.startapp.android.publish.adsCommon.visibility;

import android.graphics.Rect;
import android.view.View;

/**
 * Replacement for the StartApp SDK's VisibilityChecker (not the real library): a view counts as
 * visible when it is attached to a window, shown (it and its ancestors VISIBLE) and some part of
 * it is on screen. The flags are carried by ViewVisibilityPoller without a stated meaning, so no
 * flag changes the answer here.
 */
public class VisibilityChecker {

    public static boolean isVisible(View view, int flags) {
        if (view == null || !view.isAttachedToWindow() || !view.isShown() || view.getWindowToken() == null) {
            return false;
        }
        Rect rect = new Rect();
        return view.getGlobalVisibleRect(rect) && !rect.isEmpty();
    }
}
