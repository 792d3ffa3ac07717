/*
 * Bottom input dialog: show(text) fills the EditText and opens the popup, and tapping the send
 * view passes the current text to the ClickListener and closes. onViewCreated makes the popup rise
 * with the soft keyboard and opens the keyboard on mEdInput by itself.
 */
package com.video.taptapdownloader.videodownloader.tapfree.ui.popup;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;

import com.video.taptapdownloader.videodownloader.tapfree.R;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.TranslationConfig;

public class PopupInput extends BasePopupWindow {

    EditText mEdInput;
    TextView mTvSend;

    public PopupInput(Context context) {
        super(context);
        // The content view must be set first, since mTvSend is only looked up in
        // onCreateContentView.
        setContentView(onCreateContentView());
        mTvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clickListener!=null){
                    // The text is passed as typed, even when empty. The dismiss below runs whether
                    // or not a listener is set.
                    clickListener.click(mEdInput.getText().toString());
                }
                dismiss();
            }
        });
    }



    public void show(String text) {
        mEdInput.setText(text);
        showPopupWindow();
    }

    @Override
    public void onViewCreated(View view) {
        // Each show also sets the auto-show input method on mEdInput and aligns the popup, with
        // animation, to the root above the keyboard, keyed to the et view.
        setAdjustInputMethod(true);
        setAutoShowInputMethod(mEdInput,true);
        setAdjustInputMode(R.id.et, FLAG_KEYBOARD_ALIGN_TO_ROOT | FLAG_KEYBOARD_ANIMATE_ALIGN);
    }

    public View onCreateContentView() {
        View view = createPopupById(R.layout.dialog_input);

        mEdInput = view.findViewById(R.id.et);
        mTvSend = view.findViewById(R.id.rf);

        return view;
    }



    @Override
    public Animation onCreateShowAnimation() {
        // Slides in from the bottom when shown and out to the bottom when dismissed.
        return AnimationHelper.asAnimation()
                .withTranslation(TranslationConfig.FROM_BOTTOM)
                .toShow();
    }

    @Override
    public Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation()
                .withTranslation(TranslationConfig.TO_BOTTOM)
                .toDismiss();
    }


    private ClickListener clickListener;
    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
    public interface ClickListener{
        void click(String text);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



}
