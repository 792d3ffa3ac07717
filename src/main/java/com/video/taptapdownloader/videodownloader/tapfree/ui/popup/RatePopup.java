package com.video.taptapdownloader.videodownloader.tapfree.ui.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.base.Constants;
import com.video.taptapdownloader.videodownloader.tapfree.utils.PreData;
import com.video.taptapdownloader.videodownloader.tapfree.view.ViewStar;

import razerdp.basepopup.BasePopupWindow;

/**
 * Asks for a star rating. OK, once stars are picked, sets RATINGGO, so the prompt is not shown
 * again, and hands the stars to ClickListener.rate; cancel only dismisses.
 */
public class RatePopup extends BasePopupWindow {
    private ClickListener clickListener;
    private int stars;

    public RatePopup(Context context) {
        super(context);
        setContentView(onCreateContentView());
        setPopupGravity(Gravity.CENTER);
    }

    public View onCreateContentView() {
        View view = createPopupById(R.layout.dialog_rate);
        ((ViewStar) view.findViewById(R.id.viewStar)).setStarChangeListener(rating -> stars = rating);
        view.findViewById(R.id.qn).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.re).setOnClickListener(v -> {
            if (stars > 0) {
                PreData.putDB(getContext(), Constants.RATINGGO, true);
                if (clickListener != null) {
                    clickListener.rate(stars);
                }
                dismiss();
            }
        });
        return view;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void rate(int stars);
    }
}
