package com.video.taptapdownloader.videodownloader.tapfree.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A see-through overlay that plays a short shine around another view: a ring that grows from the
 * view's edge and fades, with rays shooting out from it. It draws nothing between shines and
 * never takes touches.
 */
public class ShineView extends View {
    private static final int SHINE_COLOR = Color.parseColor("#FF3D8BFF");
    private static final int RAY_COUNT = 8;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private ShineAnimator shineAnimator;
    private float centerX;
    private float centerY;
    private float baseRadius;
    /** The animator's value, from 1 to its maximum (1.5); 0 when no shine is showing. */
    private float scale;
    private float fraction;

    public ShineView(Context context) {
        this(context, null);
    }

    public ShineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(SHINE_COLOR);
        rayPaint.setStyle(Paint.Style.STROKE);
        rayPaint.setStrokeCap(Paint.Cap.ROUND);
        rayPaint.setColor(SHINE_COLOR);
    }

    /**
     * Plays the shine around target, which may be anywhere in the same window.
     */
    public void showAnimation(View target) {
        int[] own = new int[2];
        int[] other = new int[2];
        getLocationInWindow(own);
        target.getLocationInWindow(other);
        centerX = other[0] - own[0] + target.getWidth() / 2f;
        centerY = other[1] - own[1] + target.getHeight() / 2f;
        baseRadius = Math.max(target.getWidth(), target.getHeight()) / 2f;

        if (shineAnimator != null) {
            shineAnimator.cancel();
        }
        shineAnimator = new ShineAnimator();
        shineAnimator.addUpdateListener(animation -> {
            scale = (float) animation.getAnimatedValue();
            fraction = animation.getAnimatedFraction();
            invalidate();
        });
        shineAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                scale = 0;
                invalidate();
            }
        });
        shineAnimator.startAnim();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (scale <= 0 || baseRadius <= 0) {
            return;
        }
        int alpha = (int) (255 * (1 - fraction));
        float radius = baseRadius * scale;

        ringPaint.setAlpha(alpha);
        ringPaint.setStrokeWidth(3 * density * (1 - fraction) + 1);
        canvas.drawCircle(centerX, centerY, radius, ringPaint);

        // Rays start just outside the ring and shorten as they fly out.
        rayPaint.setAlpha(alpha);
        rayPaint.setStrokeWidth(2 * density);
        float rayStart = radius + 4 * density;
        float rayLength = baseRadius * 0.5f * (1 - fraction);
        for (int i = 0; i < RAY_COUNT; i++) {
            double angle = 2 * Math.PI * i / RAY_COUNT;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            canvas.drawLine(centerX + cos * rayStart, centerY + sin * rayStart,
                    centerX + cos * (rayStart + rayLength), centerY + sin * (rayStart + rayLength), rayPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (shineAnimator != null) {
            shineAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
