/*
 * Start screen that asks its AppOpen base to fetch an ad, fills a banner slot and a native ad slot
 * through AppManage, and routes both the start button and the back key through an interstitial.
 * Navigation happens only inside the interstitial callback: the start button opens
 * SecondStartActivity and back opens the thankyou screen.
 */
package com.video.taptapdownloader.videodownloader.tapfree.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.nativead.NativeAd;
import com.pesonal.adsdk.AppManage;
import com.pesonal.adsdk.AppOpen;
import com.pesonal.adsdk.nativ_Listner;
import com.pesonal.adsdk.thankyou;
import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.ads.Inflate_ADS;

public class FirstStartActivity extends AppOpen {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_start);

        // The success listener is empty, so nothing on this screen waits for the fetched ad.
        fetchAd(new splshADlistner() {
            @Override
            public void onsuccess() {

            }
        });
        AppManage.getInstance(this).banner(findViewById(R.id.ads));
        AppManage.getInstance(this).nativeAd(findViewById(R.id.ads1), new nativ_Listner() {
            @Override
            public void inflate_admob(NativeAd nativeAd) {
                // The native ad is rendered into the same R.id.ads1 container that was handed to
                // nativeAd.
                new Inflate_ADS(FirstStartActivity.this).inflate_NATIV_ADMOB(nativeAd, findViewById(R.id.ads1));
            }
        });
        findViewById(R.id.tvStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppManage.getInstance(FirstStartActivity.this).show_INTERSTIAL(FirstStartActivity.this, new AppManage.MyCallback() {
                    @Override
                    public void callbackCall() {
                        // Started from the callback, so SecondStartActivity opens only once
                        // show_INTERSTIAL invokes it; this activity is not finished here.
                        startActivity(new Intent(FirstStartActivity.this, SecondStartActivity.class));
                    }
                });
            }
        });
    }

    /**
     * super.onBackPressed is never called, so the back key does not close this activity by itself.
     * The only result is the thankyou screen opened from the interstitial callback.
     */
    @Override
    public void onBackPressed() {

        AppManage.getInstance(this).show_INTERSTIAL(FirstStartActivity.this, new AppManage.MyCallback() {
            @Override
            public void callbackCall() {
                Intent intent = new Intent(FirstStartActivity.this, thankyou.class);
                startActivity(intent);
            }
        });

    }
}
