package com.video.taptapdownloader.videodownloader.tapfree.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Stand-in for the filler that puts a native ad into its slot: the ad SDK here is a stand-in whose
 * NativeAd has no content and which never loads an ad, so the slot is only cleared.
 */
public class Inflate_ADS {

    public Inflate_ADS(Activity activity) {
    }

    public void inflate_NATIV_ADMOB(NativeAd ad, ViewGroup container) {
        if (container != null) {
            container.removeAllViews();
        }
    }
}
