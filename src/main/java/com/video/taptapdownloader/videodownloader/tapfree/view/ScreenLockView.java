/*
 * A ConstraintLayout that consumes every touch event it receives and logs each event's raw X
 * position. After each measure pass it records its own measured width. It holds a Scroller created
 * from the view's context and an optional ScrollListener that callers set through
 * setScrollListener.
 */
package com.video.taptapdownloader.videodownloader.tapfree.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Scroller;

import androidx.constraintlayout.widget.ConstraintLayout;

public class ScreenLockView extends ConstraintLayout {

    private Scroller mScroller;
    private int lastX;
    private int tempX;
    private int startX = -1;
    private int minDistance = 10;
    private int screenWidth;
    private int duration = 500;
    private boolean isFinish;
    private ScrollListener scrollListener;


    public ScreenLockView(Context context) {
        this(context, null);
    }

    public ScreenLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScreenLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScroller = new Scroller(context);
    }

    /**
     * Returning true for every event, ACTION_DOWN included, makes this view the target for the
     * rest of each gesture, so touches that no child handles stop here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        Log.e("jfy", "aaa====" + event.getRawX());

        return true;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This is the view's own measured width, refreshed on every measure pass, not the display
        // width.
        screenWidth = getMeasuredWidth();
    }

    public interface ScrollListener{
        void onFinish();
    }
    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }
}
