/*
 * A title bar for screens, inflated from one layout, with a left back icon, a middle title, text
 * on the left and right, a right icon and a status-bar spacer. Construction runs init, which
 * inflates the layout, finds the views, wires their clicks to this class and applies the XML
 * attributes. After that, callers change texts, colours and visibility through setters. Clicks are
 * dispatched in onClick: the left icon calls the host Activity's onBackPressed, and the right icon
 * and both texts are passed to whichever listeners have been set.
 */
package com.video.taptapdownloader.videodownloader.tapfree.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.utils.CommonUtils;

public class BaseTopBar extends FrameLayout implements  View.OnClickListener {

    protected Context context;

    LinearLayout mRootView;

    ImageView mDownloadIcon;
    ImageView mIvLeftIcon;
    TextView mTvLeft;
    TextView mTvMidTitle;
    TextView mTvRight;
    ImageView mIvRightIcon;
    View mViewStatus;

    /**
     * Listeners are optional; onClick null-checks each one, so an unset listener turns that click
     * into a no-op.
     */
    private BarRightClickListener barRightClickListener;
    private BaTextListener baTextListener;
    protected BarThemeClickListener barThemeClickListener;

    public void setBarThemeClickListener(BarThemeClickListener barThemeClickListener) {
        this.barThemeClickListener = barThemeClickListener;
    }

    public void setBaTextListener(BaTextListener baTextListener) {
        this.baTextListener = baTextListener;
    }

    public void setBarRightClickListener(BarRightClickListener barRightClickListener) {
        this.barRightClickListener = barRightClickListener;
    }

    /**
     * The attrs are null here, so obtainStyledAttributes falls back to every default: left icon
     * visible, no texts, colours or icons applied, and no status height.
     */
    public BaseTopBar(Context context) {
        this(context, null);
    }

    public BaseTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs);
    }

    public BaseTopBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(attrs);
    }

    /**
     * Inflation must come first, because every findViewById below searches the inflated children.
     * The views are used without null checks, so a layout missing the left icon, right icon, left
     * text or right text ids fails right here.
     */
    private void init(AttributeSet attrs) {
        //导入布局

        inflateView();

        mDownloadIcon=findViewById(R.id.ii);
        mIvLeftIcon = findViewById(R.id.ij);
        mIvRightIcon = findViewById(R.id.ik);
        mRootView = findViewById(R.id.n0);
        mTvLeft = findViewById(R.id.qj);
        mTvMidTitle = findViewById(R.id.qk);
        mTvRight = findViewById(R.id.ql);
        mViewStatus = findViewById(R.id.s1);

        mIvLeftIcon.setOnClickListener(this);
        mTvRight.setOnClickListener(this);
        mIvRightIcon.setOnClickListener(this);
        mTvLeft.setOnClickListener(this);

        // Every attribute is read before recycle(); reading the TypedArray after recycling is not
        // allowed.
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.BaseTopBar);
        int backgroundResid = attributes.getResourceId(R.styleable.BaseTopBar_tb11_background, 0);

        //ic_left
        int ivLeftIcon = attributes.getResourceId(R.styleable.BaseTopBar_tb00_leftIcon, 0);
        boolean ivLeftVisible = attributes.getBoolean(R.styleable.BaseTopBar_tb01_leftIconVisible, true);

        // A colour of 0 doubles as "not set" in the checks below, so a colour given as fully
        // transparent (0x00000000) is never applied.
        int leftTvColor = attributes.getColor(R.styleable.BaseTopBar_tb02_leftTextColor, 0);
        String leftTvText = "";
        if (attributes.hasValue(R.styleable.BaseTopBar_tb03_leftText)) {
            leftTvText = attributes.getString(R.styleable.BaseTopBar_tb03_leftText);
        }
        int midTvColor = attributes.getColor(R.styleable.BaseTopBar_tb04_midTextColor, 0);
        // mid and right texts fall back to the left text when not set
        String midTvText = leftTvText;
        if (attributes.hasValue(R.styleable.BaseTopBar_tb05_midText)) {
            midTvText = attributes.getString(R.styleable.BaseTopBar_tb05_midText);
        }
        int ivRightIcon = attributes.getResourceId(R.styleable.BaseTopBar_tb06_rightIcon, 0);
        int rightTvColor = attributes.getColor(R.styleable.BaseTopBar_tb07_rightTextColor, 0);
        // Example: with only leftText "Back" set, the title, the left text and the right text all
        // show "Back", and the right text is made visible.
        String rightTvText = leftTvText;
        if (attributes.hasValue(R.styleable.BaseTopBar_tb08_rightText)) {
            rightTvText = attributes.getString(R.styleable.BaseTopBar_tb08_rightText);
        }
        attributes.getBoolean(R.styleable.BaseTopBar_tb09_unused, false);
        boolean isShowStatusBar = attributes.getBoolean(R.styleable.BaseTopBar_tb10_showStatusBar, false);
        attributes.recycle();

        if (backgroundResid != 0) {
            mRootView.setBackgroundResource(backgroundResid);

        }


        // GONE removes the left icon from the layout entirely, whereas setLeftIconVisivle(false)
        // later uses INVISIBLE and keeps its space.
        if (!ivLeftVisible) {
            mIvLeftIcon.setVisibility(GONE);
        }


        if (ivLeftIcon != 0) {
            mIvLeftIcon.setImageResource(ivLeftIcon);
        }

        if (!TextUtils.isEmpty(midTvText)) {

            mTvMidTitle.setText(midTvText);
        }

        if (midTvColor != 0) {
            mTvMidTitle.setTextColor(midTvColor);

        }
        if (rightTvColor != 0) {

            mTvRight.setTextColor(rightTvColor);
        }
        if (leftTvColor != 0) {

            mTvLeft.setTextColor(leftTvColor);
        }
        // Visibility is only ever raised here. When a text is empty, the view keeps whatever
        // visibility the layout gave it.
        if (!TextUtils.isEmpty(rightTvText)) {

            mTvRight.setVisibility(VISIBLE);
            mTvRight.setText(rightTvText);

        }

        if (!TextUtils.isEmpty(leftTvText)) {

            mTvLeft.setVisibility(VISIBLE);
            mTvLeft.setText(leftTvText);
        }
        if (ivRightIcon != 0) {
            mIvRightIcon.setVisibility(VISIBLE);
            mIvRightIcon.setImageResource(ivRightIcon);
        }


        // The status view is sized only when the attribute is true; otherwise it stays as the
        // layout defines it.
        if (isShowStatusBar) {
            CommonUtils.setViewStatusHeight(context, mViewStatus);
        }
    }


    public void setMidTitleText(String text) {

        mTvMidTitle.setText(text);
    }

    /**
     * The right slot holds either the text or the icon. The one not shown is set INVISIBLE, not
     * GONE, so the bar's measured layout doesn't shift. An empty or null text does not clear the
     * old text; it only hides the view.
     */
    public void setRightText(String text) {
        if (!TextUtils.isEmpty(text)) {
            mTvRight.setText(text);
            mTvRight.setVisibility(VISIBLE);
            mIvRightIcon.setVisibility(INVISIBLE);
        } else {
            mIvRightIcon.setVisibility(VISIBLE);
            mTvRight.setVisibility(INVISIBLE);
        }

    }

    public void setRightTvColor(int color) {

        mTvRight.setTextColor(color);

    }

    /**
     * Same swap as setRightText, applied to the left text and the left back icon.
     */
    public void setLeftText(String text) {
        if (!TextUtils.isEmpty(text)) {
            mTvLeft.setText(text);
            mTvLeft.setVisibility(VISIBLE);
            mIvLeftIcon.setVisibility(INVISIBLE);
        } else {
            mIvLeftIcon.setVisibility(VISIBLE);
            mTvLeft.setVisibility(INVISIBLE);
        }
    }

    /**
     * Called from init during construction. Any layout inflated here must carry the ids that init
     * looks up.
     */
    public void inflateView(){
        LayoutInflater.from(context).inflate(R.layout.layout_basetopbar, this);
    }

    public View getRightIv() {

        return mIvRightIcon;
    }

    /**
     * Unlike setRightText, this shows or hides the right text and the right icon together.
     */
    public void setRightTextVisible(boolean visible) {

        mTvRight.setVisibility(visible ? VISIBLE : INVISIBLE);
        mIvRightIcon.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setRighticonResouce(int res) {
        mIvRightIcon.setImageResource(res);
    }

    public void setLeftIconVisivle(boolean visivle) {

        if (visivle) {
            mIvLeftIcon.setVisibility(VISIBLE);
        } else {
            mIvLeftIcon.setVisibility(INVISIBLE);
        }

    }

    public void setmDownloadIcon(boolean visible){
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The id of mIvLeftIcon. The cast requires the bar to have been built with an Activity
            // context; with any other Context it throws ClassCastException.
            case R.id.ij:
                ((Activity)context).onBackPressed();
                break;
            case R.id.ik:
                if(barRightClickListener!=null){
                    barRightClickListener.barRightClick();
                }
                break;
            // Both text views report to the same BaTextListener and are told apart by which method
            // is called.
            case R.id.ql:

                if(baTextListener!=null){
                    baTextListener.barRightTextClick();
                }

                break;
            case R.id.qj:

                if(baTextListener!=null){
                    baTextListener.barLeftTextClick();
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    /**
     * Fired only by the right icon; the right text goes through BaTextListener instead.
     */
    public interface BarRightClickListener{
        void barRightClick();

    }

    public interface BaTextListener{
        void barLeftTextClick();
        void barRightTextClick();
    }

    public interface BarThemeClickListener{
        void barThemeClick(int theme);
    }
}
