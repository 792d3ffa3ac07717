/*
 * Shows a popup during a playback gesture: either a time bar with position and total-duration
 * texts, or a single line of volume or brightness text. setProgress and setmVL each pick which of
 * the two parts is visible and also make the whole view visible, while setDefule hides it again.
 * All child views are looked up once in init, which every constructor runs, so the setters can use
 * them directly.
 */
package com.video.taptapdownloader.videodownloader.tapfree.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.utils.TimeUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 播放页手势滑动的进度显示
 */
public class PlayProgressView extends FrameLayout {

    private ConstraintLayout mProgressGrop;
    private DefaultTimeBar defaultTimeBar;
    private TextView mDuration;
    private TextView mPosition;
    private TextView mVL;

    private Context context;

    /**
     * 滑动进度
     */
    public interface ScrollListener {
        void onScrollMove(int type, long val, int volume, float light);

        void onScrollEnd(int type);

        void onClick();
    }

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

    public PlayProgressView(Context context) {
        super(context);
        init(context);
    }

    public PlayProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this view as the parent attaches the layout's views as children here,
        // which is what lets the findViewById calls below find them.
        inflater.inflate(R.layout.layout_play_progress, this);
        mProgressGrop = findViewById(R.id.df);
        defaultTimeBar = findViewById(R.id.g0);
        mDuration = findViewById(R.id.fg);
        mPosition = findViewById(R.id.fy);

        mVL = findViewById(R.id.rr);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    public void setProgress(long currentPos, long duration) {
        mProgressGrop.setVisibility(VISIBLE);
        mVL.setVisibility(GONE);
        mPosition.setText(TimeUtils.formatPlayTime(currentPos));
        // The slash prefix makes the two texts read as position/duration, e.g. 1:05/3:20 when the
        // position text sits before it.
        mDuration.setText("/" + TimeUtils.formatPlayTime(duration));
        defaultTimeBar.setDuration(duration);
        defaultTimeBar.setPosition(currentPos);
        // This is needed because setDefule may have hidden the whole view, and showing only the
        // progress group would leave it invisible.
        setVisibility(VISIBLE);
    }

    public void setmVL(int val, boolean isVolumn) {
        mProgressGrop.setVisibility(GONE);
        mVL.setVisibility(VISIBLE);
        // val is the format argument of the chosen string: isVolumn true picks the volume string,
        // false the brightness one.
        mVL.setText(context.getString(isVolumn ? R.string.volume_progress : R.string.light_progress, val));
        // Visibility is only set when it actually changes, so repeated calls during a drag do not
        // set it again.
        if (getVisibility() != VISIBLE)
            setVisibility(VISIBLE);
    }

    public void setDefule(){
        // Only the outer view is hidden here; the child visibility stays as it was, and the next
        // setter call decides which part shows.
        setVisibility(GONE);
    }
}
