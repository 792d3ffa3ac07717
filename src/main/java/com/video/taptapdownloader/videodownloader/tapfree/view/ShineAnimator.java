package com.video.taptapdownloader.videodownloader.tapfree.view;

import android.animation.ValueAnimator;
import android.graphics.Canvas;

import com.video.taptapdownloader.videodownloader.tapfree.interpolator.Ease;
import com.video.taptapdownloader.videodownloader.tapfree.interpolator.EasingInterpolator;

public
class ShineAnimator extends ValueAnimator {

    long ANIM_DURATION=1500;
    float MAX_VALUE=1.5f;
    Canvas canvas;
    /**
     * Animates a float from 1 to MAX_VALUE (1.5) over 1500 ms after a 200 ms delay, easing out
     * quartically.
     */
    ShineAnimator(){

        super();
        setFloatValues(1,MAX_VALUE);
        setDuration(ANIM_DURATION);
        setStartDelay(200);


        //设置插值器
        setInterpolator(new EasingInterpolator(Ease.QUART_OUT));
    }

    /**
     * Same as the default, except that duration gives the duration in ms, maxValue the end value and
     * delay the start delay. Values always start at 1.
     */
    ShineAnimator(long duration,float maxValue,long delay){

        super();
        setFloatValues(1,maxValue);
        setDuration(duration);
        setStartDelay(delay);


        //设置插值器
        setInterpolator(new EasingInterpolator(Ease.QUART_OUT));
    }


public void startAnim(){
        start();
    }


    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }
}
