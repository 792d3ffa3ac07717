/*
 * Shows the settings screen: it binds three switches and several tappable rows, loads their saved
 * values into the switches, and writes each switch change back through PreData under a string key.
 * initView finds the views and attaches listeners, initEvent loads the stored values, and onClick
 * routes each row tap by view id. A row tap either flips a switch, opens another activity, or
 * shows a shared confirmation popup. When that popup is confirmed, it runs an Rx Observable and
 * shows a toast on success. The type picked in the second popup is stored and shown by
 * updateYinqin, and the save-password and type changes are also posted through EventBus.
 */
package com.video.taptapdownloader.videodownloader.tapfree.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.just.agentweb.AgentWebConfig;
import com.kyleduo.switchbutton.SwitchButton;
import com.ornach.bitpermission.BitPermission;
import com.ornach.bitpermission.PermissionListener;
import com.pesonal.adsdk.AppManage;
import com.pesonal.adsdk.nativ_Listner;
import com.video.taptapdownloader.videodownloader.tapfree.BaseActivity;
import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.ads.Globs;
import com.video.taptapdownloader.videodownloader.tapfree.ads.Inflate_ADS;
import com.video.taptapdownloader.videodownloader.tapfree.base.BaseApp;
import com.video.taptapdownloader.videodownloader.tapfree.base.BaseObserver;
import com.video.taptapdownloader.videodownloader.tapfree.base.Constants;
import com.video.taptapdownloader.videodownloader.tapfree.event.SavePassEvent;
import com.video.taptapdownloader.videodownloader.tapfree.event.YinqinChangeEvent;
import com.video.taptapdownloader.videodownloader.tapfree.ui.popup.ClearPopup;
import com.video.taptapdownloader.videodownloader.tapfree.ui.popup.YinqinPopup;
import com.video.taptapdownloader.videodownloader.tapfree.utils.GooglePlayUtil;
import com.video.taptapdownloader.videodownloader.tapfree.utils.PreData;
import com.video.taptapdownloader.videodownloader.tapfree.utils.RxUtils;
import com.video.taptapdownloader.videodownloader.tapfree.utils.ToastUtil;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Stores its state under the "DOANLOAD_WIFI" key and is off when nothing is stored yet.
     */
    SwitchButton mSbWifi;
    /**
     * Bound to the "AD_BLOCK" key, which is on by default, unlike the other two switches.
     */
    SwitchButton mSbAdBlock;

    /**
     * Each change is stored under "SAVE_PASSWORD" and also posted as a SavePassEvent, so EventBus
     * subscribers can react to it.
     */
    SwitchButton mSbSavePass;
    /**
     * Shows the label for the stored "YINQIN_TYPE" and is changed only through updateYinqin.
     */
    TextView mTvYinqin;

    /**
     * Created on the first tap of k7. Its selection listener is attached only then, so later taps
     * reuse the same listener instead of adding more.
     */
    private YinqinPopup yinqinPopup;
    /**
     * The cookie, cache and history rows share one instance, so each of those cases resets its
     * text and click listener before showing it.
     */
    private ClearPopup clearPopup;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }


    @Override
    public void initView() {
        // Requests a native ad for the ads1 container; when the ad arrives, the callback inflates
        // it into that same container.
        AppManage.getInstance(this).nativeAd(findViewById(R.id.ads1), new nativ_Listner() {
            @Override
            public void inflate_admob(NativeAd admobNativeAd) {
                new Inflate_ADS(SettingActivity.this).inflate_NATIV_ADMOB(admobNativeAd, findViewById(R.id.ads1));

            }
        });

        mSbAdBlock = findViewById(R.id.ni);
        mSbSavePass = findViewById(R.id.nj);
        mSbWifi = findViewById(R.id.nk);
        mTvYinqin = findViewById(R.id.rt);

        findViewById(R.id.hc).setOnClickListener(this);
        findViewById(R.id.gv).setOnClickListener(this);
        findViewById(R.id.h_).setOnClickListener(this);
        findViewById(R.id.k7).setOnClickListener(this);
        findViewById(R.id.h0).setOnClickListener(this);
        findViewById(R.id.h2).setOnClickListener(this);
        findViewById(R.id.h1).setOnClickListener(this);
        findViewById(R.id.h9).setOnClickListener(this);
        findViewById(R.id.he).setOnClickListener(this);
        findViewById(R.id.ha).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);

        // Each switch writes to storage as soon as it changes, so the onClick row taps that call
        // setChecked are saved by these same listeners.
        mSbWifi.setOnCheckedChangeListener((buttonView, isChecked) -> PreData.putDB(SettingActivity.this,
                "DOANLOAD_WIFI", isChecked));

        mSbAdBlock.setOnCheckedChangeListener((buttonView, isChecked) -> PreData.putDB(SettingActivity.this, "AD_BLOCK", isChecked));

        mSbSavePass.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PreData.putDB(SettingActivity.this, "SAVE_PASSWORD", isChecked);
            EventBus.getDefault().post(new SavePassEvent(isChecked));
        });

    }

    @Override
    public void initEvent() {

        // Defaults apply when a key was never written: Wi-Fi off, ad block on, save password off,
        // and YINQIN_GOOGLE for the type.
        mSbWifi.setChecked(PreData.getDB(this, "DOANLOAD_WIFI", false));
        mSbAdBlock.setChecked(PreData.getDB(this, "AD_BLOCK", true));
        mSbSavePass.setChecked(PreData.getDB(this, "SAVE_PASSWORD", false));
        // Passing the stored type through updateYinqin writes the same value back and sets the
        // label. A stored value that matches no case leaves the label as the layout set it.
        updateYinqin(PreData.getDB(SettingActivity.this, "YINQIN_TYPE", Constants.YINQIN_GOOGLE));
    }


    @Override
    public void onClick(View v) {
        // Rows gv, h_ and hc each toggle their own switch, so tapping anywhere on the row works
        // like tapping the switch.
        switch (v.getId()) {
            case R.id.gv:
                mSbAdBlock.setChecked(!mSbAdBlock.isChecked());
                break;
            case R.id.h_:
                mSbSavePass.setChecked(!mSbSavePass.isChecked());
                break;
            case R.id.hc:
                mSbWifi.setChecked(!mSbWifi.isChecked());
                break;
            case R.id.h9:
                startActivity(new Intent(SettingActivity.this, JiaochengActivity.class));
                break;
            case R.id.he:
                startActivity(new Intent(this, PrivacyActivity.class));
                break;
            case R.id.h1:
                if (clearPopup == null) {
                    clearPopup = new ClearPopup(this);
                }
                // Text and listener are set on every tap because another clear row may have been
                // the last to configure this shared popup.
                clearPopup.setText(getString(R.string.cookies), getString(R.string.cookies_queding));
                clearPopup.setClickListener(() -> {
                    // The work runs inside Observable.create on the RxUtils scheduler, and
                    // bindToLifecycle ties the subscription to the activity's lifecycle. onNext
                    // shows the success toast only after "success" is emitted.
                    Observable.create((ObservableOnSubscribe<String>) emitter -> {
                                AgentWebConfig.removeAllCookies(null);
                                emitter.onNext("success");
                                emitter.onComplete();
                            }).compose(RxUtils.rxScheduler()).compose(bindToLifecycle())
                            .subscribe(new BaseObserver<String>(null, true) {
                                @Override
                                public void onNext(String s) {
                                    super.onNext(s);
                                    ToastUtil.showToast(getString(R.string.clear_success));
                                }
                            });
                });
                // Shown only after setup, so confirming runs the action for the row that was just
                // tapped.
                clearPopup.showPopupWindow();
                break;
            case R.id.h0:
                if (clearPopup == null) {
                    clearPopup = new ClearPopup(this);
                }
                clearPopup.setText(getString(R.string.cache), getString(R.string.cache_queding));
                clearPopup.setClickListener(() -> {
                    Observable.create((ObservableOnSubscribe<String>) emitter -> {
                                // If clearing throws, the error is only printed and nothing is
                                // emitted, so no success toast appears.
                                try {
                                    AgentWebConfig.clearDiskCache(SettingActivity.this);
                                    emitter.onNext("success");
                                    emitter.onComplete();
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }).compose(RxUtils.rxScheduler()).compose(bindToLifecycle())
                            .subscribe(new BaseObserver<String>(null, true) {
                                @Override
                                public void onNext(String s) {
                                    super.onNext(s);
                                    ToastUtil.showToast(getString(R.string.clear_success));
                                }
                            });
                });
                clearPopup.showPopupWindow();
                break;
            case R.id.h2:
                if (clearPopup == null) {
                    clearPopup = new ClearPopup(this);
                }
                clearPopup.setText(getString(R.string.label_clear_history), getString(R.string.history_queding));
                clearPopup.setClickListener(() -> {
                    Observable.create((ObservableOnSubscribe<String>) emitter -> {
                                // Deletes every history row through the DAO taken from the app's
                                // DaoSession.
                                BaseApp.getInstance().getDaoSession().getHistoryEneityDao().deleteAll();
                                emitter.onNext("success");
                                emitter.onComplete();
                            }).compose(RxUtils.rxScheduler()).compose(bindToLifecycle())
                            .subscribe(new BaseObserver<String>(null, true) {
                                @Override
                                public void onNext(String s) {
                                    super.onNext(s);
                                    ToastUtil.showToast(getString(R.string.clear_success));
                                }
                            });
                });
                clearPopup.showPopupWindow();
                break;
            case R.id.k7:
                if (yinqinPopup == null) {
                    yinqinPopup = new YinqinPopup(this);
                    // Broadcasts the chosen type first, then stores it and updates the label
                    // through updateYinqin.
                    yinqinPopup.setClickListener(type -> {
                        EventBus.getDefault().post(new YinqinChangeEvent(type));
                        updateYinqin(type);
                    });

                }

                yinqinPopup.showPopupWindow();

                break;
            case R.id.ha:


                Globs.rateus(this);
                break;
            case R.id.share:

                // The share image is written to shared media storage, so the storage read and
                // write permissions are requested before that happens.
                permission(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        // Decodes the banner drawable and inserts it into MediaStore; the returned
                        // string, the new image's URI, is passed to Globs.shareApps together with
                        // the activity.
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.banner);
                        String imageUrl = MediaStore.Images.Media.insertImage(getContentResolver(),bitmap,"title",null);
                        Globs.shareApps(SettingActivity.this,imageUrl);
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                        // permission denied...
                    }
                });


                break;
        }
    }

    /**
     * Asks for both external storage permissions in one request and reports the result to the
     * given listener.
     */
    private void permission(PermissionListener permissionListener) {
        BitPermission.with(this)
                .setPermissionListener(permissionListener)
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .build()
                .request();
    }

    public void openStore(){

        // Opens the store page for this app's own package name, using the application instance
        // rather than the activity.
        GooglePlayUtil.openPlayStore(BaseApp.getInstance(), getPackageName());
    }

    /**
     * Routes a rating by its value: 5 or more goes to GooglePlayUtil.rate, while anything lower,
     * for example 4, opens FeedbackActivity.
     */
    public void onRated(int rate) {
        if (rate >= 5) {
            GooglePlayUtil.rate(this);
        } else {
            startActivity(new Intent(this, FeedbackActivity.class));
        }
    }

    /**
     * Each known type constant is stored under "YINQIN_TYPE" and its matching string is shown in
     * mTvYinqin. A value that matches no case changes neither the stored value nor the label.
     */
    public void updateYinqin(int type) {
        switch (type) {
            case Constants.YINQIN_GOOGLE:
                PreData.putDB(SettingActivity.this, "YINQIN_TYPE", Constants.YINQIN_GOOGLE);
                mTvYinqin.setText(R.string.yinqin_google);
                break;
            case Constants.YINQIN_BING:
                PreData.putDB(SettingActivity.this, "YINQIN_TYPE", Constants.YINQIN_BING);
                mTvYinqin.setText(R.string.yinqin_bing);
                break;
            case Constants.YINQIN_DUCKGO:
                PreData.putDB(SettingActivity.this, "YINQIN_TYPE", Constants.YINQIN_DUCKGO);
                mTvYinqin.setText(R.string.yinqin_duckgo);
                break;
            case Constants.YINQIN_YAHOO:
                PreData.putDB(SettingActivity.this, "YINQIN_TYPE", Constants.YINQIN_YAHOO);
                mTvYinqin.setText(R.string.yinqin_yahoo);
                break;
            case Constants.YINQIN_BAIDU:
                PreData.putDB(SettingActivity.this, "YINQIN_TYPE", Constants.YINQIN_BAIDU);
                mTvYinqin.setText(R.string.yinqin_baidu);
                break;
            case Constants.YINQIN_YOUTUBE:
                PreData.putDB(SettingActivity.this, "YINQIN_TYPE", Constants.YINQIN_YOUTUBE);
                mTvYinqin.setText(R.string.yinqin_youtube);
                break;
        }
    }
}
