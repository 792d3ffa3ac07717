/*
 * Bends animation progress with a quartic ease-out, fast then settling slowly; input 0.5 gives 1 -
 * 0.5^4 = 0.9375.
 */
package com.video.taptapdownloader.videodownloader.tapfree.interpolator;

import android.view.animation.Interpolator;

/**
 * An Interpolator following one of the Ease curves.
 */
public class EasingInterpolator implements Interpolator {
    private final Ease ease;

    public EasingInterpolator(Ease ease) {
        this.ease = ease;
    }

    @Override
    public float getInterpolation(float input) {
        switch (ease) {
            case QUART_OUT:
            // The default branch shares QUART_OUT's curve.
            default:
                float t = 1f - input;
                return 1f - t * t * t * t;
        }
    }
}
