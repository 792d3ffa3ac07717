package com.video.taptapdownloader.videodownloader.tapfree.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.exoplayer2.ui.PlayerView;
import com.video.taptapdownloader.videodownloader.tapfree.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Player view that turns one-finger drags into start, move and end callbacks, tagged with a
 * ScrollType.
 */
public class MyPlayerView extends PlayerView implements View.OnTouchListener {
    private GestureDetector gestureDetector;
    private Context context;
    /**
     * Holds the ScrollType picked on the first scroll of a gesture. It goes back to NORMAL (0)
     * only on ACTION_UP or ACTION_CANCEL, after onScrollEnd.
     */
    private int GESTURE_FLAG = 0;
    private int BASESIZE;
    private float playerWidth;
    private boolean firstScroll;
    private ScrollListener scrollListener;

    /**
     * 手势滑动类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScrollType {

        int NORMAL = 0;
        int LIGHT = 1;
        int VOLUME = 2;
        int PROGRESS = 3;
    }

    public interface ScrollListener {
        /**
         * 滑动状态开始
         *
         * @param type 滑动类型
         */
        void onStart(int type);

        /**
         * 移动中的状态
         *
         * @param type   事件类型
         * @param val    进度,单位 ms
         * @param volume 音量，单位 百分比
         * @param light  亮度,单位 百分比
         */
        void onScrollMove(int type, long val, int volume, int light);

        /**
         * 手势滑动结束
         */
        void onScrollEnd(int type);
    }

    public MyPlayerView(Context context) {
        super(context);
        init(context);
    }

    public MyPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    private void init(Context context) {
        setOnTouchListener(this);
        gestureDetector = new GestureDetector(context, gestureListener);
        // Reference drag length in pixels. A drag of this length gives the full step for each
        // type.
        BASESIZE = getResources().getDimensionPixelOffset(R.dimen.dp_360);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width just measured: getWidth() would still give the previous layout's, 0 at first.
        playerWidth = this.getMeasuredWidth();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // onScrollEnd fires only if a type was picked, so taps and double-tap drags send no end
        // event. A cancelled gesture ends like a lifted finger.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (GESTURE_FLAG != ScrollType.NORMAL) {
                if (scrollListener != null) {
                    scrollListener.onScrollEnd(GESTURE_FLAG);
                }
                GESTURE_FLAG = ScrollType.NORMAL;
            }
        }
        // Every gesture callback returns false, so events still reach PlayerView's own touch
        // handling.
        return gestureDetector.onTouchEvent(event);
    }

    GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // Marks the next onScroll as the first one of this gesture, which is where the type is
            // chosen.
            firstScroll = true;
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // The type is left unchosen, so dragging during a double tap sends no scroll
            // callbacks.
            firstScroll = false;
            return super.onDoubleTapEvent(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // Moves are measured from the down point (e1), not by adding up per-event deltas, both
            // in the view's own coordinates.
            float downX = e1.getX();
            float downY = e1.getY();

            int x = (int) e2.getX();
            int y = (int) e2.getY();
            // The type is fixed once per gesture. A vertical drag on the right 2/5 is VOLUME and
            // on the left 2/5 is LIGHT. The middle 1/5 stays NORMAL, and onStart still fires. Any
            // horizontal drag is PROGRESS. For a width of 1000: volume if x > 600, light if x <
            // 400.
            if (firstScroll) {
                // 只在画面上下滑动亮度，音量，在画面左右滑动速度
                if (Math.abs(distanceX) < Math.abs(distanceY)) {
                    //调节音量
                    if (downX > playerWidth * 3.0 / 5.0) {
                        GESTURE_FLAG = ScrollType.VOLUME;
                    } else if (downX < playerWidth * 2.0 / 5.0) {
                        GESTURE_FLAG = ScrollType.LIGHT;
                    }

                } else {
                    GESTURE_FLAG = ScrollType.PROGRESS;
                }

                if (scrollListener != null) {
                    scrollListener.onStart(GESTURE_FLAG);
                }

            }
            if (GESTURE_FLAG == ScrollType.PROGRESS) {
                // 200 seconds per BASESIZE, cut to whole seconds, then turned into ms. Half of
                // BASESIZE gives 100, which is 100000 ms.
                distanceX = 200 * (x - downX) / BASESIZE;
                long val = ((long) distanceX) * 1000;
                if (scrollListener != null) {
                    scrollListener.onScrollMove(GESTURE_FLAG, val, 0, 0);
                }

            } else if (GESTURE_FLAG == ScrollType.VOLUME) {
                // 音量
                distanceY = 100 * (downY - y) / BASESIZE;
                // Upward drags are positive. 100 per BASESIZE, so half of BASESIZE gives 50.
                if (scrollListener != null) {
                    scrollListener.onScrollMove(GESTURE_FLAG, 0, (int) distanceY, 0);
                }
            } else if (GESTURE_FLAG == ScrollType.LIGHT) {
                // 亮度
                distanceY = 255 * (downY - y) / BASESIZE;
                // Upward drags are positive. 255 per BASESIZE, so half of BASESIZE gives 127 after
                // truncation.
                if (scrollListener != null) {
                    scrollListener.onScrollMove(GESTURE_FLAG, 0, 0, (int) distanceY);
                }

            }

            firstScroll = false;
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }
    };
}
