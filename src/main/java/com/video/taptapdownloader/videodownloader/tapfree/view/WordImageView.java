package com.video.taptapdownloader.videodownloader.tapfree.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

import com.video.taptapdownloader.videodownloader.tapfree.R;

/**
 * An image view that writes a short word (app:word, in app:wordColor, by default the theme's
 * secondary text colour) along its bottom edge, so that a control drawn as a plain shape says what it
 * does. The word is part of the control: it shows and hides with it and its taps are the control's.
 * The word's height is added to the bottom padding, so the image is laid out above it.
 */
public class WordImageView extends AppCompatImageView {

    private final Paint wordPaint;
    private CharSequence word;

    public WordImageView(Context context) {
        this(context, null);
    }

    public WordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.Word);
        word = attributes.getText(R.styleable.Word_word);
        TypedArray theme = context.obtainStyledAttributes(new int[]{android.R.attr.textColorSecondary});
        wordPaint = wordPaint(context, attributes.getColor(R.styleable.Word_wordColor, theme.getColor(0, Color.BLACK)), 11);
        theme.recycle();
        attributes.recycle();
        Paint.FontMetricsInt metrics = wordPaint.getFontMetricsInt();
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + metrics.descent - metrics.ascent);
        if (getContentDescription() == null) {
            setContentDescription(word);
        }
    }

    /**
     * A centred text paint of the given colour and size in sp.
     */
    static Paint wordPaint(Context context, int color, float sp) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
        return paint;
    }

    /**
     * For a control whose action changes with the screen's state.
     */
    public void setWord(int resId) {
        word = getResources().getText(resId);
        setContentDescription(word);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (word != null) {
            float x = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
            canvas.drawText(word, 0, word.length(), x, getHeight() - wordPaint.getFontMetricsInt().descent, wordPaint);
        }
    }
}
