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
    private final ClickListener clickListener;
    private int stars;

    private RatePopup(Context context, ClickListener clickListener) {
        super(context);
        this.clickListener = clickListener;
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
                clickListener.rate(stars);
                dismiss();
            }
        });
        return view;
    }

    /**
     * Shows the prompt, its stars going to clickListener, unless the user has rated already.
     */
    public static void ask(Context context, ClickListener clickListener) {
        if (!PreData.getDB(context, Constants.RATINGGO, false)) {
            new RatePopup(context, clickListener).showPopupWindow();
        }
    }

    public interface ClickListener {
        void rate(int stars);
    }
}
