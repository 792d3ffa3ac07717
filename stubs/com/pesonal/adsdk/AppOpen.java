package com.pesonal.adsdk;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the ad SDK's app-open splash base activity (not the real library): no ad ever
 * loads. fetchAd reports success at once, so nothing waiting on the splash ad is held up.
 */
public class AppOpen extends AppCompatActivity {

    public void fetchAd(splshADlistner listener) {
        listener.onsuccess();
    }

    public interface splshADlistner {
        void onsuccess();
    }
}
