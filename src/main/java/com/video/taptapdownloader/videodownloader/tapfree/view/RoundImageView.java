/*
 * Draws an image clipped to a rounded rectangle that covers the view's whole measured size. The
 * corner radius comes from the roundLayoutRadius attribute, defaulting to 5dp in pixels.
 * setRoundLayoutRadius can change it later, and onLayout rebuilds the rectangle and path whenever
 * the size is set. draw clips the canvas before the normal drawing, with anti-aliasing and bitmap
 * filtering turned on.
 */
package com.video.taptapdownloader.videodownloader.tapfree.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.video.taptapdownloader.videodownloader.tapfree.R;

public class RoundImageView extends AppCompatImageView {

    private PaintFlagsDrawFilter paintFlagsDrawFilter;
    /**
     * The value is in pixels. The 14 is always replaced by the two-argument constructor, which the
     * one-argument one also calls.
     */
    private float roundLayoutRadius = 14;
    private RectF rectF;
    private Path roundPath;
    private Context context;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundLayout);
        roundLayoutRadius = typedArray.getDimension(R.styleable.RoundLayout_roundLayoutRadius, dip2px(context,5));
        typedArray.recycle();
        init();
    }

    private void init() {
        paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        setWillNotDraw(false);
        roundPath = new Path();
        rectF = new RectF();
    }

    private void setRoundPath() {
        roundPath.reset();
        roundPath.addRoundRect(rectF, roundLayoutRadius, roundLayoutRadius, Path.Direction.CW);
    }

    public void setRoundLayoutRadius(float radius) {
        // This takes dp, while the attribute value is already in pixels. For example, 8dp at
        // density 2.0 becomes 16px.
        roundLayoutRadius = dip2px(context,radius);
        setRoundPath();
        postInvalidate();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        rectF.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        setRoundPath();
    }

    @Override
    public void draw(Canvas canvas) {
        if (roundLayoutRadius > 0) {
            canvas.setDrawFilter(paintFlagsDrawFilter);
            // With a radius of 0 or less the view draws without clipping.
            canvas.clipPath(roundPath);
        }
        super.draw(canvas);
    }
    public static int dip2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 5dp at density 1.5 gives 7.5,
        // plus 0.5 is 8.0, which becomes 8.
        return (int) (dp * scale + 0.5f);
    }
}
