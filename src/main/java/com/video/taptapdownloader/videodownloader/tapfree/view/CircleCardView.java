/*
 * A CardView whose extra setters change its padding, its content padding and its margins, and
 * whose setRadius caps the corner radius at half the shorter side. The margin setters cast the
 * layout params to ConstraintLayout.LayoutParams, so they only work once the card sits inside a
 * ConstraintLayout. Each one writes the params back with setLayoutParams so the change triggers a
 * new layout.
 */
package com.video.taptapdownloader.videodownloader.tapfree.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

public class CircleCardView extends CardView {


    public CircleCardView(Context context) {
        super(context);
    }

    public CircleCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
    }

    /**
     * Replaces only the left padding and keeps the current top, right and bottom values.
     */
    public void setPaddingStart(int left){

        super.setPadding(left,getPaddingTop(), getPaddingRight(),getPaddingBottom());
        Log.e("jfy","=================="+"left="+left);
    }

    public void setContentPaddingLeft(int left){
        Log.e("jfy","===========cion======="+"left="+left);
        // Keeps the existing top and bottom content padding while setting new left and right
        // values.
        int top = getContentPaddingTop();
        super.setContentPadding(left, top, 100, getContentPaddingBottom());
    }

    public void setCardMarginStartEnd(float left){

        Log.e("jfy","=================="+"left="+left);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) getLayoutParams();
        params.setMarginEnd((int) left);
        params.setMarginStart((int) left);

        setLayoutParams(params);
    }

    public void setCardMarginTop(float left){

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) getLayoutParams();
        params.setMarginStart((int) left);

        setLayoutParams(params);
    }

    @Override
    public void setRadius(float radius) {

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) getLayoutParams();
        params.setMarginEnd(50);
        params.setMarginStart(50);

        setLayoutParams(params);
        float ra=0F;
        // Example: on a 200×120 card, a radius of 80 exceeds 120/2 = 60, so ra becomes
        // min(120,200)/2 = 60. Before layout, both sizes are 0, so any positive radius is clamped
        // to 0.
        if (radius>getHeight()/2||radius>getWidth()/2){

            ra=Math.min(getHeight(),getWidth())/2f;
        }else {

            ra=radius;
        }
        super.setRadius(ra);
    }
}
