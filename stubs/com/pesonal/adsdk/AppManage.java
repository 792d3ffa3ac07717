package com.pesonal.adsdk;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Stand-in for the ad SDK's AppManage (not the real library): no ad ever loads. An interstitial
 * request calls its callback at once, so the app's own navigation goes on; banner and native
 * requests load nothing and never call their listener.
 */
public class AppManage {
    private static final AppManage INSTANCE = new AppManage();

    public static AppManage getInstance(Context context) {
        return INSTANCE;
    }

    public void show_INTERSTIAL(Context context, MyCallback callback) {
        callback.callbackCall();
    }

    public void nativeAd(ViewGroup container, nativ_Listner listener) {
    }

    public void banner(ViewGroup container) {
    }

    public interface MyCallback {
        void callbackCall();
    }
}
