/*
 * A bottom-anchored confirmation popup with a title, a message and two labels: the cancel label
 * only dismisses it, and the save label first calls the registered ClickListener's clear() and
 * then dismisses. The constructor inflates the layout through onCreateContentView, which binds the
 * four TextViews and wires both clicks, so setText only has views to update once construction has
 * finished. Showing and dismissing slide the content view vertically by its own height over 100
 * ms.
 */
package com.video.taptapdownloader.videodownloader.tapfree.ui.popup;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.video.taptapdownloader.videodownloader.tapfree.R;

import razerdp.basepopup.BasePopupWindow;

public class ClearPopup extends BasePopupWindow {
    /**
     * Optional; when it is null the save label still dismisses the popup but nothing is cleared.
     */
    private ClickListener clickListener;

    /**
     * Each view is null-checked on its own, so a layout missing one of them still gets the other
     * text.
     */
    public void setText(String strTitle, String strMsg) {
        if (mTvTitle != null) {
            mTvTitle.setText(strTitle);
        }
        if (mTvMsg != null) {
            mTvMsg.setText(strMsg);
        }
    }

    TextView mTvCancel;
    TextView mTvMsg;
    TextView mTvSave;
    TextView mTvTitle;

    public ClearPopup(Context context) {
        super(context);
        // Binding happens here, before any caller can reach setText or the click handlers.
        setContentView(onCreateContentView());
        setPopupGravity(Gravity.BOTTOM);
        setOutSideDismiss(true);
    }

    public View onCreateContentView() {
        View view = createPopupById(R.layout.dialog_clear_cookie);
        mTvCancel = view.findViewById(R.id.qn);
        mTvMsg = view.findViewById(R.id.r3);
        mTvSave = view.findViewById(R.id.re);
        mTvTitle = view.findViewById(R.id.rp);
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dismiss();
            }
        });
        // The listener runs before dismiss, so clear() is called while the popup is still showing.
        mTvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    clickListener.clear();
                }
                dismiss();
            }
        });
        initView();
        return view;
    }

    private void initView() {
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override // razerdp.basepopup.BasePopupWindow
    public Animator onCreateShowAnimator() {
        // For a content height of 300 px the view moves from 300 down to 0, coming up from the
        // bottom edge; the dismiss animator runs the same path in reverse.
        ObjectAnimator anim = ObjectAnimator.ofFloat(getContentView(), "translationY", getContentView().getHeight(), 0.0f);
        anim.setDuration(100);
        return anim;
    }

    @Override // razerdp.basepopup.BasePopupWindow
    public Animator onCreateDismissAnimator() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(getContentView(), "translationY", 0.0f, getContentView().getHeight());
        anim.setDuration(100);
        return anim;
    }

    @Override // razerdp.basepopup.BasePopupWindow
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Implemented by the caller and registered with setClickListener; clear() fires only from the
     * save label.
     */
    public interface ClickListener {
        void clear();
    }
}
