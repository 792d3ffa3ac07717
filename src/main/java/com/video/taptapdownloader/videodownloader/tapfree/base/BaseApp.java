/*
 * Application singleton that starts the app's services at launch, seeds a default bookmark list on
 * first run, fetches a remote configuration that drives ad behaviour, and tracks which activities
 * are alive and in the foreground. onCreate publishes the instance for getInstance, then runs its
 * setup in a fixed order, ending with the activity callbacks and the ad Handler. requestKaiguan
 * fills firstInfo asynchronously, and getFirstInfo supplies a fallback until the reply arrives.
 * The activity counters, currentActivity and the process lifecycle hooks are shared state, read by
 * the ad timers and by callers through the getters.
 */
package com.video.taptapdownloader.videodownloader.tapfree.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.google.gson.Gson;
import com.onesignal.OneSignal;
import com.video.taptapdownloader.videodownloader.tapfree.BaseActivity;
import com.video.taptapdownloader.videodownloader.tapfree.base.zase.AESUtils;
import com.video.taptapdownloader.videodownloader.tapfree.download.XiazaiService;
import com.video.taptapdownloader.videodownloader.tapfree.emptysdk.SdkUtils;
import com.video.taptapdownloader.videodownloader.tapfree.entity.FirstInfo;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.CollEntity;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.CollEntityDao;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.DaoMaster;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.DaoSession;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.GreenDaoUpgradeHelper;
import com.video.taptapdownloader.videodownloader.tapfree.utils.CommonUtils;
import com.video.taptapdownloader.videodownloader.tapfree.utils.PreData;
import com.video.taptapdownloader.videodownloader.tapfree.utils.RxUtils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BaseApp extends MultiDexApplication implements LifecycleObserver {

    /**
     * Created lazily by getDaoSession and reused on every later call.
     */
    private DaoSession daoSession;
    private static BaseApp app;
    /**
     * Activities created minus activities destroyed, kept by the callbacks registered in onCreate.
     */
    private int mActivityCount;
    /**
     * Activities started minus activities stopped; a value above zero means some activity is
     * visible, which adRunable checks before loading an ad.
     */
    private int mActivityStartCount;
    /**
     * Last BaseActivity to be started or resumed; it is cleared only when that same activity is
     * destroyed, so it can be null between activities.
     */
    private BaseActivity currentActivity;
    /**
     * Wall-clock milliseconds of the last time the whole process went to the background, set by
     * onAppBackground; it stays zero until that first happens.
     */
    private long backHomeTime;
    /**
     * Created at the end of onCreate, so delayLoadFull must not run before onCreate has finished.
     */
    private Handler adHandler;
    Runnable adRunable = new Runnable() {
        @Override
        public void run() {
            // Skips the full-screen ad when no activity is started, so a timer that fires while
            // the app is in the background loads nothing.
            if (mActivityStartCount > 0) {
                SdkUtils.loadFull(BaseApp.this);
            }
        }
    };

    /**
     * Holds the server configuration or the fallback built by getFirstInfo; it is replaced as a
     * whole when requestKaiguan's reply arrives.
     */
    private FirstInfo.DataDTO firstInfo;
    /**
     * When false, requestKaiguan's handler and getFirstInfo's flagged branch set ad_review to 0
     * after their other rules have been applied.
     */
    private boolean ipCanShowAd = true;
    Runnable openRunnable = new Runnable() {
        @Override
        public void run() {
            // When SdkUtils.showOpen reports false, tells the current activity, if there is one,
            // that no open ad was shown.
            if (!SdkUtils.showOpen()) {
                if (currentActivity != null) {
                    currentActivity.openAdshow(false);
                }
            }
        }
    };
    private int width;
    private WindowManager windowManager;

    /**
     * Returns the instance stored at the start of onCreate, or null if onCreate has not run yet.
     */
    public static BaseApp getInstance() {
        synchronized (BaseApp.class) {
            synchronized (BaseApp.class) {
                return app;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance works for everything that follows, including the activity
        // callbacks.
        app = this;

        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .init();

        // Registers onAppForeground and onAppBackground for start and stop events of the whole
        // process rather than of each activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        Intent intent = new Intent();
        // Starts XiazaiService's queued work with an empty intent on every launch.
        XiazaiService.enqueueWork(BaseApp.this, intent);

        SdkUtils.onCreate(this);
        // Computes the navigation-bar result once per launch and stores it for other code to read
        // from preferences.
        PreData.putDB(this, Constants.IS_ACTION_BAR, checkDeviceHasNavigationBar(this));

        // Seeds eight default site bookmarks in one transaction, on first launch only. FIRST_LUNCH
        // is written only after the insert returns, so if the insert throws, seeding runs again on
        // the next launch.
        if (!PreData.getDB(this, Constants.FIRST_LUNCH, false)) {
            CollEntityDao collEntityDao = getDaoSession().getCollEntityDao();
            List<CollEntity> tList = new ArrayList<>();

            addCollEntity(tList, "Dailymotion", "https://www.dailymotion.com");
            addCollEntity(tList, "Twitch", "https://m.twitch.tv/");
            addCollEntity(tList, "Tumblr", "https://www.tumblr.com/");
            addCollEntity(tList, "Vimeo", "https://vimeo.com/watch");
            addCollEntity(tList, "Twitter", "https://mobile.twitter.com");
            addCollEntity(tList, "Facebook", "https://m.facebook.com");
            addCollEntity(tList, "Instagram", "https://www.instagram.com");
            addCollEntity(tList, "Youtube", "https://www.youtube.com");
            collEntityDao.insertOrReplaceInTx(tList);

            PreData.putDB(this, Constants.FIRST_LUNCH, true);
        }
        // Fires without waiting for the reply; until the reply lands, getFirstInfo returns a
        // fallback.
        requestKaiguan();



        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                mActivityCount++;

            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                mActivityStartCount++;
                // Both the started and resumed callbacks update currentActivity, so it follows
                // whichever BaseActivity most recently came to the front.
                if (activity instanceof BaseActivity) {
                    currentActivity = ((BaseActivity) activity);
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                if (activity instanceof BaseActivity) {
                    currentActivity = (BaseActivity) activity;
                }
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                // Paired with the increment in onActivityStarted; the count returns to zero once
                // every activity is stopped.
                mActivityStartCount--;
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                mActivityCount--;
                // Clears the reference only if it still points at this activity, so destroying a
                // background activity does not drop the foreground one.
                if (activity == currentActivity) {
                    currentActivity = null;
                }
            }
        });
        adHandler = new Handler();

    }

    /**
     * Builds an unsaved bookmark with only its title and url set, and appends it to the batch that
     * onCreate inserts.
     */
    private void addCollEntity(List<CollEntity> list,String title,String url){
        CollEntity collEntity =new CollEntity();
        collEntity.setTitle(title);
        collEntity.setUrl(url);
        list.add(collEntity);
    }

    /**
     * Opens video.db through GreenDaoUpgradeHelper on first use, then keeps that one session for
     * every later caller.
     */
    public DaoSession getDaoSession() {
        if (daoSession == null) {
            DaoMaster daoMaster = new DaoMaster(new GreenDaoUpgradeHelper(this, "video.db").getWritableDatabase());
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }

    public int getActivityStartCount() {
        return mActivityStartCount;
    }

    public int getActivityCount() {
        return mActivityCount;
    }

    public long getBackHomeTime() {
        return backHomeTime;
    }

    public BaseActivity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Restarts the full-screen-ad timer. The server's ad_inter_time is in seconds and is converted
     * to milliseconds, with 0 or a negative value meaning the 45-second default: 30 becomes 30000
     * ms and 0 becomes 45000 ms. Removing the pending runnable first leaves a single timer,
     * measured from the latest call.
     */
    public void delayLoadFull() {

        int ad_inter_time = BaseApp.getInstance().getFirstInfo().getAd_inter_time();

        if (ad_inter_time <= 0) {
            ad_inter_time = 45 * 1000;
        } else {
            ad_inter_time = ad_inter_time * 1000;
        }
        Log.e("jfy", "ad=====delay=" + ad_inter_time);

        adHandler.removeCallbacks(adRunable);
        adHandler.postDelayed(adRunable, ad_inter_time);
    }

    public int getScreenWidth() {
        // Computed only once: widthPixels divided by density gives the width in
        // density-independent pixels, so 1080 px at density 3.0 gives 360. The non-null
        // windowManager serves as the already-computed flag.
        if (windowManager == null) {
            windowManager = (WindowManager) (getSystemService(Context.WINDOW_SERVICE));
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            float density = displayMetrics.density;
            width = (int) (displayMetrics.widthPixels / density);

        }
        return width;
    }

    /**
     * Posts the device's language, country, app version code and operator name, plus a 1 or 0
     * installed-package flag, to the first-request endpoint. It then decrypts and parses the reply
     * and applies the stored flags before saving the result in firstInfo.
     */
    public void requestKaiguan() {
                Observable.create(new ObservableOnSubscribe<FirstInfo.DataDTO>() {
                    @Override
                    public void subscribe(@io.reactivex.rxjava3.annotations.NonNull ObservableEmitter<FirstInfo.DataDTO> emitter) {
                        try {
                            Locale locale ;
                            // On N and later, the first entry of the user's locale list is used,
                            // which can differ from Locale.getDefault.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                locale =LocaleList.getDefault().get(0);
                            } else {
                                locale =Locale.getDefault();
                            }
                            OkHttpClient okHttpClient =new  OkHttpClient();
                            FormBody formBody =new FormBody.Builder()
                                    .add("lang",locale.getLanguage())
                                    .add("country",locale.getCountry())
                                    .add("version",String.valueOf(CommonUtils.getVersionCode(BaseApp.this)))
                                    .add("or_code", CommonUtils.getOperatorName(BaseApp.this))
                                    .add("logic", CommonUtils.checkApkExist(BaseApp.this,"com.google.android.youtube")?"1":"0")
                                    .build();
                            Request request =new  Request.Builder()
                                    .url(Constants.server("http://api.example/Videodw/first"))
                                    .post(formBody)
                                    .build();
                            Call call =okHttpClient.newCall(request);
                            // The request runs asynchronously, so the emitter is finished from
                            // OkHttp's callback rather than from this subscribe call.
                            call.enqueue(new Callback() {
                                @Override
                                public void onFailure( Call call,  IOException e) {
                                    // Every network failure is reported with the same message, and
                                    // because the BaseObserver below has no view, the stream ends
                                    // without any toast or dialog.
                                    emitter.onError(new Exception("error"));
                                }

                                @Override
                                public void onResponse( Call call,  Response response) throws IOException {
                                    // A null decrypt result, or a body that Gson parses to null,
                                    // completes the stream with no value, so firstInfo keeps
                                    // whatever it already held.
                                    String result =AESUtils.decrypt(response.body().string() );
                                    if(result==null){
                                        emitter.onComplete();
                                        return;
                                    }
                                    FirstInfo firstInfo =new  Gson().fromJson(result.trim(), FirstInfo.class);
                                    if(firstInfo==null){
                                        emitter.onComplete();
                                        return;
                                    }

                                    FirstInfo.DataDTO info = firstInfo.getData();
                                    emitter.onNext(info);
                                    emitter.onComplete();
                                }
                            });
                        } catch (Throwable t) {
                            // Only exceptions thrown while building and enqueuing the request
                            // reach this catch; exceptions thrown inside the callbacks do not.
                            t.printStackTrace();
                            emitter.onError(t);
                        }
                    }
                }).compose(RxUtils.rxScheduler())
                    .subscribe(new BaseObserver<FirstInfo.DataDTO>(null) {
                        @Override
                        public void onNext(FirstInfo.DataDTO dataDTO) {
                            super.onNext(dataDTO);
                            // Sends the server's media_type as a tracking event once per install,
                            // guarded by FIRST_LUNCH2.
                            if(!PreData.getDB(BaseApp.this, Constants.FIRST_LUNCH2, false)){
                                if(dataDTO.getMedia_type()==2){
                                    SdkUtils.track("video_download","ok");
                                }else{
                                    SdkUtils.track("video_download","no");
                                }
                                PreData.putDB(BaseApp.this, Constants.FIRST_LUNCH2, true);
                            }
                            // A media_type of 2 is remembered permanently in MUMA_A. From then on,
                            // the block below forces every reply to media_type 2 and ad_review 1,
                            // whatever the server sends.
                            if (dataDTO.getMedia_type() == 2) {
                                PreData.putDB(BaseApp.this, Constants.MUMA_A, true);
                            }
                            if (PreData.getDB(BaseApp.this, Constants.MUMA, false)) {
                                dataDTO.setMumaData();
                            }
                            if (PreData.getDB(BaseApp.this, Constants.MUMA_A, false)) {
                                dataDTO.setMedia_type(2);
                                dataDTO.setAd_review(1);
                            }
                            if (dataDTO.getAd_review() == 1) {
                                dataDTO.getAd_reward();
                            }
                            // Runs last, so it overrides the ad_review of 1 forced above.
                            if(!ipCanShowAd){
                                dataDTO.setAd_review(0);
                            }
                            firstInfo = dataDTO;
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
    }


    /**
     * Before the server reply arrives, builds a fallback from stored flags: arguments 2 and 1 if
     * MUMA or MUMA_A is set, otherwise 1 and 0. The fallback is cached in firstInfo until
     * requestKaiguan's reply replaces it.
     */
    public FirstInfo.DataDTO getFirstInfo() {
        if (firstInfo == null) {
            if (PreData.getDB(this, Constants.MUMA, false) || PreData.getDB(this, Constants.MUMA_A, false)) {
                firstInfo = new FirstInfo.DataDTO(2, 1);
                if(!ipCanShowAd){
                    firstInfo.setAd_review(0);
                }
            } else {
                firstInfo = new FirstInfo.DataDTO(1, 0);
            }

        }
        return firstInfo;
    }

    /**
     * Starts from the framework's config_showNavigationBar resource, then lets the property
     * override it: 1 means no bar, 0 means a bar, and anything else keeps the resource value. Any
     * reflection failure is ignored, and on API levels above 28 the method returns false whatever
     * was found.
     */
    public boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        // the qemu.hw.mainkeys system property overrides the resource flag
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return false;
        }
        return hasNavigationBar;

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForeground() {
    }

    /**
     * Runs once the last activity stops, not once per activity. It records the time, which
     * getBackHomeTime exposes, and preloads an open ad for the user's return.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackground() {
        backHomeTime = System.currentTimeMillis();
        SdkUtils.loadOpen();
        Log.e("jfyad", "===onAppBackground");
    }

}
