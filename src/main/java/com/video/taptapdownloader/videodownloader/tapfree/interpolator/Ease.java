package com.video.taptapdownloader.videodownloader.tapfree.interpolator;

/**
 * Easing curves for EasingInterpolator.
 */
public enum Ease {
    /** Easing out quartically: fast start, slow finish, 1 - (1 - t)^4. */
    QUART_OUT
}
