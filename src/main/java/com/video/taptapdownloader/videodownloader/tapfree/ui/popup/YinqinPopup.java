/*
 * Bottom-anchored popup that shows a radio group of YINQIN_ choices. When it is built, it checks
 * the radio matching the stored "YINQIN_TYPE" preference. On save, it maps the checked radio id to
 * a Constants.YINQIN_ value, hands that value to the registered ClickListener, and dismisses. The
 * popup never writes the preference itself, so the caller's refreshType must persist or apply a
 * new choice. Both animators slide the content vertically over 100 ms.
 */
package com.video.taptapdownloader.videodownloader.tapfree.ui.popup;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.base.BaseApp;
import com.video.taptapdownloader.videodownloader.tapfree.base.Constants;
import com.video.taptapdownloader.videodownloader.tapfree.utils.PreData;

import razerdp.basepopup.BasePopupWindow;

public class YinqinPopup extends BasePopupWindow {

    TextView mTvCancel;
    TextView mTvSave;
    RadioGroup mRadioView;
    RadioButton mRbYoutube;


    /**
     * Null until setClickListener is called. The view is built in the constructor, so each click
     * handler reads this field at click time instead of capturing it.
     */
    private ClickListener clickListener;

    public interface ClickListener {
        void refreshType(int type);
    }

    public YinqinPopup(Context context) {
        super(context);
        // The content view is built inside the constructor, so initView runs before any listener
        // can be set; it only reads state.
        setContentView(onCreateContentView());
        setPopupGravity(Gravity.BOTTOM);
        setOutSideDismiss(true);
    }

    public View onCreateContentView() {
        View contentView = createPopupById(R.layout.dialog_search_engine);
        mRadioView = contentView.findViewById(R.id.mq);
        mRbYoutube = contentView.findViewById(R.id.ms);
        mTvCancel = contentView.findViewById(R.id.qn);
        mTvSave = contentView.findViewById(R.id.re);

        mTvCancel.setOnClickListener(view -> dismiss());
        // Radio ids and YINQIN_ constants pair one to one here and in initView, so a new choice
        // needs a case in both switches. If nothing is checked, the id is -1, no case matches, and
        // the popup just dismisses.
        mTvSave.setOnClickListener(view -> {
            switch (mRadioView.getCheckedRadioButtonId()){
                case R.id.mm:
                    if(clickListener != null){
                        clickListener.refreshType(Constants.YINQIN_BAIDU);
                    }
                    break;
                case R.id.mn:
                    if(clickListener != null){
                        clickListener.refreshType(Constants.YINQIN_BING);
                    }
                    break;
                case R.id.mo:
                    if(clickListener != null){
                        clickListener.refreshType(Constants.YINQIN_DUCKGO);
                    }
                    break;
                case R.id.mp:
                    if(clickListener != null){
                        clickListener.refreshType(Constants.YINQIN_GOOGLE);
                    }
                    break;
                case R.id.mr:
                    if(clickListener != null){
                        clickListener.refreshType(Constants.YINQIN_YAHOO);
                    }
                    break;
                case R.id.ms:
                    if(clickListener != null){
                        clickListener.refreshType(Constants.YINQIN_YOUTUBE);
                    }
                    break;

            }

            // Runs after every save tap, whether or not a listener received a value.
            dismiss();
        });
        initView();
        return contentView;
    }

    private void initView() {
        // Reads the stored choice with YINQIN_GOOGLE as the default, so on first use the radio
        // with id mp is checked. A stored value that matches no case leaves the group unchecked.
        switch (PreData.getDB(getContext(), "YINQIN_TYPE", Constants.YINQIN_GOOGLE)){
            case Constants.YINQIN_GOOGLE:
                mRadioView.check(R.id.mp);
                break;

            case Constants.YINQIN_BING:
                mRadioView.check(R.id.mn);
                break;

            case Constants.YINQIN_DUCKGO:
                mRadioView.check(R.id.mo);
                break;

            case Constants.YINQIN_YAHOO:
                mRadioView.check(R.id.mr);
                break;

            case Constants.YINQIN_BAIDU:
                mRadioView.check(R.id.mm);
                break;
            case Constants.YINQIN_YOUTUBE:
                mRadioView.check(R.id.ms);
                break;

        }

        // Hides the mRbYoutube radio unless the first-info media type equals 2. The switch above
        // runs first, so the check state is set whatever this visibility turns out to be.
        if(BaseApp.getInstance().getFirstInfo().getMedia_type() != 2){
            mRbYoutube.setVisibility(View.GONE);
        }
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public Animator onCreateShowAnimator() {
        // Starts translated down by the content's full height and moves to 0, so the panel slides
        // up from the bottom edge; the dismiss animator runs the same range in reverse.
        ObjectAnimator animator = ObjectAnimator.ofFloat(getContentView(), View.TRANSLATION_Y, getContentView().getHeight(), 0);
        animator.setDuration(100);
        return animator;
    }

    @Override
    public Animator onCreateDismissAnimator() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(getContentView(), View.TRANSLATION_Y, 0, getContentView().getHeight());
        animator.setDuration(100);
        return animator;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
