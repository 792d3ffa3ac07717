/*
 * Draws a row of five star bitmaps, with gray stars as the background and yellow stars over them
 * up to the current rating, and lets the user pick a rating from 1 to 5 by touching or dragging
 * across the row. init loads both bitmaps and scales them to starSize. onMeasure sizes the view to
 * fit the stars, gaps and padding, and saves the width that touch handling splits into bands. Each
 * attach to a window starts a background sweep of the rating, and touches are ignored until it
 * finishes.
 */
package com.video.taptapdownloader.videodownloader.tapfree.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.video.taptapdownloader.videodownloader.tapfree.R;

public class ViewStar extends View {
    /**
     * 总等级
     */
    public static final int MAX_STAR = 5;
    /**
     * starSize is the pixel size that both bitmaps are scaled to, and starGap is the space added
     * per star slot; both come from dimension resources.
     */
    private int starSize;
    private Paint paint;
    private Bitmap starYellow;
    private Bitmap starGray;
    private int starGap;
    /**
     * The whole-number rating that onDraw reads; it is clamped to 0..5 only when drawn.
     */
    private int mRating;
    private int mWidth;
    private float mBgRating;
    private StarChangeListener starChangeListener;
    private boolean detached;

    public ViewStar(Context context) {
        this(context, null);
    }

    public ViewStar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewStar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setStarChangeListener(StarChangeListener starChangeListener) {
        this.starChangeListener = starChangeListener;
    }

    private void init() {
        paint = new Paint();
        starSize = getResources().getDimensionPixelOffset(R.dimen.dp_30);
        starGap = getResources().getDimensionPixelOffset(R.dimen.dp_31);
        //加载星星图片
        starYellow = BitmapFactory.decodeResource(getResources(), R.drawable.jd);
        //加载星星图片
        starGray = BitmapFactory.decodeResource(getResources(), R.drawable.jc);
        //如果设置的星星大小和图片大小不一致，则进行缩放
        if ( starSize != starYellow.getWidth() && starSize!=0) {
            // Scale factors map the yellow bitmap onto starSize, for example a 90 px image with
            // starSize 60 gives 0.667; the gray bitmap is cut and scaled with the yellow bitmap's
            // dimensions and the same matrix.
            Matrix m = new Matrix();
            float sx = (float) starSize / starYellow.getWidth();
            float sy = (float) starSize / starYellow.getHeight();
            m.postScale(sx, sy);//长和宽放大缩小的比例
            starGray=Bitmap.createBitmap(starGray, 0, 0, starYellow.getWidth(), starYellow.getHeight(),m, true);
            starYellow = Bitmap.createBitmap(starYellow, 0, 0, starYellow.getWidth(), starYellow.getHeight(), m, true);

        }

    }

    public interface StarChangeListener {
        void change(int mRating);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        // Masking drops the pointer-index bits so that only the kind of action is compared.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Returning false on ACTION_DOWN during the sweep means this view receives none of
                // the rest of that gesture.
                if (isAnimator) return false;
                // The measured width is split into five equal bands by integer division, for
                // example mWidth 610 gives 122 px bands, and x = 300 is under 366, so the rating
                // is 3; the listener fires on every DOWN and MOVE, even when the rating is
                // unchanged.
                if (eventX < mWidth / MAX_STAR) {
                    setRating(1);
                    if(starChangeListener!=null)
                    starChangeListener.change(1);
                } else if (eventX < mWidth / MAX_STAR * 2) {
                    setRating(2);
                    if(starChangeListener!=null)
                        starChangeListener.change(2);
                } else if (eventX < mWidth / MAX_STAR * 3) {
                    setRating(3);
                    if(starChangeListener!=null)
                        starChangeListener.change(3);
                } else if (eventX < mWidth / MAX_STAR * 4) {
                    setRating(4);
                    if(starChangeListener!=null)
                        starChangeListener.change(4);
                } else {
                    setRating(5);
                    if(starChangeListener!=null)
                        starChangeListener.change(5);
                }
                break;
            default:
                break;
        }
        return true;
    }

    public void setRating(int rating) {
        //刷新界面
        mRating = rating;
        // postInvalidate can be called from any thread, which lets the animation thread drive
        // setRating.
        postInvalidate();
    }

    public int getRating() {
        return mRating;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's measure specs are overridden: with starSize 60, starGap 62 and no padding,
        // the width is 122 * 5 = 610 and the height is 60.
        int starAllWidth = (starSize + starGap) * MAX_STAR + getPaddingLeft() + getPaddingRight();
        int starAllHeight = getPaddingTop() + starSize + getPaddingBottom();
        setMeasuredDimension(starAllWidth, starAllHeight);
        mWidth=getMeasuredWidth();
    }

    public void setmBgRating(float mBgRating) {
        this.mBgRating = mBgRating;
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        //设置Y轴初始位置（和padding相关）
        canvas.translate(0, getPaddingTop());
        // A float copy, so the clamp below does not change mRating.
        float rating = mRating;
        //范围控制
        if (rating < 0) {
            rating = 0;
        } else if (rating > MAX_STAR) {
            rating = MAX_STAR;
        }
        //给背景图片打个底
        int startX = starGap / 2;
        // Each slot is starSize + starGap wide and starts half a gap in, so with 60 and 62 the
        // stars begin at x = 31, 153, 275, 397 and 519.
        int integerRating = (int) rating;
        //绘制灰色背景的星星
        for (int i = 0; i < MAX_STAR; i++) {
            canvas.drawBitmap(starGray, startX, 0, paint);
            startX += starSize + starGap;
        }
        startX = starGap / 2;
        //绘制黄色星星（整数部分）
        for (int i = 0; i < integerRating; i++) {
            canvas.drawBitmap(starYellow, startX, 0, paint);
            startX += starSize + starGap;
        }
        //绘制黄色星星（小数部分）
        float lastRating = mRating - integerRating;
        if (lastRating > 0) {
            int w = (int) (lastRating * starSize);
            Bitmap bitmap = Bitmap.createBitmap(starYellow, 0, 0, w, starYellow.getHeight());
            canvas.drawBitmap(bitmap, integerRating * (starSize + starGap), 0, paint);
        }
        // Undoes the padding translate so later drawing on this canvas is unaffected.
        canvas.restore();
    }

    /**
     * onTouchEvent rejects touches while this is true, and only a completed sweep clears it.
     */
    private boolean isAnimator;

    /**
     * Runs on a background thread, which postInvalidate allows. After 300 ms it shows ratings 0 to
     * 5 at 90 ms steps, waits 300 ms, then resets to 0. Detaching stops it at its next detached
     * check, and isAnimator then stays true.
     */
    public void startAimate() {
        // The flag is set on the calling thread before the thread starts, so touches are blocked
        // during the first 300 ms wait as well.
        isAnimator = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (detached) return;
                // Six frames, ratings 0 through 5, at 90 ms each take about 540 ms before the
                // final pause.
                for (int i = 0; i <= 5; i++) {
                    setRating(i);
                    if (detached) return;
                    try {
                        Thread.sleep(90);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (detached) return;
                }
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (detached) return;
                setRating(0);
                isAnimator = false;

            }
        }).start();

    }

    @Override
    public void onAttachedToWindow() {
        // Cleared before the sweep starts, so a view that is attached again animates again instead
        // of stopping at the first check.
        detached = false;
        super.onAttachedToWindow();
        startAimate();
    }

    @Override
    public void onDetachedFromWindow() {
        // Set before super so that the running sweep thread stops at its next detached check.
        detached = true;
        super.onDetachedFromWindow();
    }
}
