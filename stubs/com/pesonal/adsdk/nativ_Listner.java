package com.pesonal.adsdk;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Stand-in for the ad SDK's native-ad listener (not the real library). The stand-in AppManage
 * loads no ad, so this is never called.
 */
public interface nativ_Listner {
    void inflate_admob(NativeAd nativeAd);
}
