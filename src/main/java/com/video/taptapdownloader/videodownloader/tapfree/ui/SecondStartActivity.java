/*
 * Shows a start screen with a banner ad and a native ad, and offers buttons to start, share, rate
 * and open the privacy page. Start shows an interstitial ad, and MainActivity opens only from the
 * ad library's callback. Share first asks for the storage permissions, then saves a bundled banner
 * image to the shared image store and shares the returned location.
 */
package com.video.taptapdownloader.videodownloader.tapfree.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.nativead.NativeAd;
import com.ornach.bitpermission.BitPermission;
import com.ornach.bitpermission.PermissionListener;
import com.pesonal.adsdk.AppManage;
import com.pesonal.adsdk.nativ_Listner;
import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.ads.Globs;
import com.video.taptapdownloader.videodownloader.tapfree.ads.Inflate_ADS;

import java.util.ArrayList;

public class SecondStartActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_start);

        AppManage.getInstance(SecondStartActivity.this).banner(findViewById(R.id.ads));
        // The native ad is drawn into the ads1 container by Inflate_ADS when the ad library
        // delivers an ad.
        AppManage.getInstance(SecondStartActivity.this).nativeAd(findViewById(R.id.ads1), new nativ_Listner() {
            @Override
            public void inflate_admob(NativeAd nativeAd) {
                new Inflate_ADS(SecondStartActivity.this).inflate_NATIV_ADMOB(nativeAd, findViewById(R.id.ads1));
            }
        });

        findViewById(R.id.tvStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManage.getInstance(SecondStartActivity.this).show_INTERSTIAL(SecondStartActivity.this, new AppManage.MyCallback() {
                    @Override
                    public void callbackCall() {
                        startActivity(new Intent(SecondStartActivity.this, MainActivity.class));
                    }
                });
            }
        });



        findViewById(R.id.ivShare).setOnClickListener(v -> permission(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                Bitmap bitmap = BitmapFactory.decodeResource(SecondStartActivity.this.getResources(), R.drawable.banner);
                // insertImage writes the decoded bitmap into the device image store and returns
                // the inserted image's location as a string, which is what Globs.shareApps gets.
                String path = MediaStore.Images.Media.insertImage(SecondStartActivity.this.getContentResolver(),
                        bitmap, "title", null);
                Globs.shareApps(SecondStartActivity.this, path);
            }

            @Override
            public void onPermissionDenied(ArrayList<String> arrayList) {

            }
        }));

        findViewById(R.id.ivRate).setOnClickListener(v -> Globs.rateus(SecondStartActivity.this));
        findViewById(R.id.ivPrivacy).setOnClickListener(v -> startActivity(new Intent(SecondStartActivity.this, PrivacyActivity.class)));

    }


    private void permission(PermissionListener permissionListener) {
        // Both write and read external storage permissions are requested together; the listener
        // runs the share only when they are granted.
        BitPermission.with(this).setPermissionListener(permissionListener).setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).build().request();
    }
}
