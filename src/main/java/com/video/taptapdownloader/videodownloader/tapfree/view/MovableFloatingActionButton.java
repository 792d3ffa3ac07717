package com.video.taptapdownloader.videodownloader.tapfree.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.video.taptapdownloader.videodownloader.tapfree.R;

/**
 * A floating action button the user can drag anywhere inside its parent. A touch that moves
 * farther than the touch slop is a drag: it moves the button and does not click; a touch that
 * stays put clicks as usual. Its word (app:word, in app:wordColor) is written on its circle, so it
 * moves, shows and hides with the button.
 */
public class MovableFloatingActionButton extends FloatingActionButton {
    private final int touchSlop;
    private float downRawX;
    private float downRawY;
    private float offsetX;
    private float offsetY;
    private boolean dragging;
    private final CharSequence word;
    private final Paint wordPaint;

    public MovableFloatingActionButton(Context context) {
        this(context, null);
    }

    public MovableFloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, com.google.android.material.R.attr.floatingActionButtonStyle);
    }

    public MovableFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.Word);
        word = attributes.getText(R.styleable.Word_word);
        wordPaint = WordImageView.wordPaint(context, attributes.getColor(R.styleable.Word_wordColor, Color.BLACK), 10);
        attributes.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (word != null) {
            Paint.FontMetrics metrics = wordPaint.getFontMetrics();
            canvas.drawText(word, 0, word.length(), getWidth() / 2f, (getHeight() - metrics.ascent - metrics.descent) / 2f, wordPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                offsetX = getX() - downRawX;
                offsetY = getY() - downRawY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && (Math.abs(event.getRawX() - downRawX) > touchSlop
                        || Math.abs(event.getRawY() - downRawY) > touchSlop)) {
                    dragging = true;
                    // Cancel the press, so releasing after the drag does not click.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    moveTo(event.getRawX() + offsetX, event.getRawY() + offsetY);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Moves the button to (x, y) in its parent, kept inside the parent's bounds.
     */
    private void moveTo(float x, float y) {
        View parent = (View) getParent();
        if (parent != null) {
            x = Math.max(0, Math.min(x, parent.getWidth() - getWidth()));
            y = Math.max(0, Math.min(y, parent.getHeight() - getHeight()));
        }
        setX(x);
        setY(y);
    }
}
