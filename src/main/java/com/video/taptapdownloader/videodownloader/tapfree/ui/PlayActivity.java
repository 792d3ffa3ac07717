/*
 * Plays the stored videos whose IsCopySuccess flag is true as one looping ExoPlayer playlist,
 * newest DownloadTime first, starting at the entry whose uri or path equals the string passed in
 * the intent. initEvent creates the player and loads the list from the greenDAO database, and the
 * result fills both the player's media items and the list adapter in the same order, so list index
 * and player window index match. Listeners registered in initView read simpleExoPlayer and am,
 * which initEvent assigns. Drags on the player change window brightness, stream volume or playback
 * position relative to values captured when the drag begins. Buttons open and close the list and
 * speed panel, cycle repeat and shuffle, mute, lock gestures and switch orientation.
 */
package com.video.taptapdownloader.videodownloader.tapfree.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.gyf.immersionbar.ImmersionBar;
import com.pesonal.adsdk.AppManage;
import com.video.taptapdownloader.videodownloader.tapfree.BaseActivity;
import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.adapter.PlayListAdapter;
import com.video.taptapdownloader.videodownloader.tapfree.base.BaseApp;
import com.video.taptapdownloader.videodownloader.tapfree.base.BaseObserver;
import com.video.taptapdownloader.videodownloader.tapfree.base.Constants;
import com.video.taptapdownloader.videodownloader.tapfree.emptysdk.SdkUtils;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.VideoInfo;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.VideoInfoDao;
import com.video.taptapdownloader.videodownloader.tapfree.utils.PreData;
import com.video.taptapdownloader.videodownloader.tapfree.utils.RxUtils;
import com.video.taptapdownloader.videodownloader.tapfree.view.MyPlayerView;
import com.video.taptapdownloader.videodownloader.tapfree.view.MyPlayerView.ScrollType;
import com.video.taptapdownloader.videodownloader.tapfree.view.PlayProgressView;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Playlist panel moved by listShowHide; when it is VISIBLE, a tap on the player, any drag and
     * the back key only close it.
     */
    ConstraintLayout mClList;
    PlayListAdapter playListAdapter;
    RecyclerView mRvList;
    /**
     * Created in initEvent and released in onDestroy; its window index is used directly as an
     * index into videoInfos.
     */
    SimpleExoPlayer simpleExoPlayer;
    MyPlayerView myPlayerView;

    TextView mNameView;
    /**
     * Replaced by the database result in getDownloadList; element i is the VideoInfo for player
     * window i.
     */
    List<VideoInfo> videoInfos;
    LinearLayout mLView;
    ImageView mLockView;
    ImageView mUnLockView;
    ImageView mModeView;
    ImageView mSoundView;
    LinearLayout mSpeedGroup;
    LinearLayout mSongSpeedGroup;

    ImageView mSpeedView;
    ImageView mSpeedView1;
    ImageView mSpeedView15;
    ImageView mSpeedView2;
    ImageView mSpeedView5;

    ConstraintLayout mPlayEdit;
    PlayProgressView mPpView;
    TextView mNameView2;

    /**
     * Start index for playback, set in getDownloadList to the last entry that matches uri; stays 0
     * when nothing matches, so playback then begins at the newest video.
     */
    int position;
    private AudioManager am;
    /**
     * Set by onConfigurationChanged, true in landscape; the rotate button and onBackPressed use it
     * to choose which orientation to request.
     */
    private boolean isHengping;
    /**
     * While true, onStart, onScrollMove and onScrollEnd skip every brightness, volume and seek
     * change.
     */
    private boolean isLock;
    /**
     * Toggled by the mute button; it sets only the player's volume, so the music stream volume
     * that drags change is left alone.
     */
    private boolean isNoSound;
    /**
     * Intent extra under INTENT_KEY1, compared with each video's uri, or its path when the uri is
     * empty, to choose the start item.
     */
    String uri;
    /**
     * The list's running animation. It is cancelled before a new one starts and in onDestroy, with
     * its listeners removed first because ValueAnimator.cancel also calls onAnimationEnd, which
     * for an earlier hide would set the list INVISIBLE after a new show had begun.
     */
    ObjectAnimator showAnimator;
    ObjectAnimator showSpeedAnimator;
    ConstraintLayout mYindao;
    /**
     * Fetched on first use in listShowHide and kept for later rotation reads.
     */
    WindowManager windowManager;

    /**
     * Applies the full-screen and lock-screen window flags before handing back the layout, so they
     * are in place when the content view is built.
     */
    @Override
    public int getLayoutId() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );
        // layoutInDisplayCutoutMode exists only from API 28, so older devices keep the default
        // cutout handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        return R.layout.activity_play;
    }


    @Override
    public void initView() {
        mClList = findViewById(R.id.dd);
        mLView = findViewById(R.id.k6);
        mLockView = findViewById(R.id.j0);
        mModeView = findViewById(R.id.j5);
        mNameView = findViewById(R.id.r4);
        mNameView2 = findViewById(R.id.r5);
        mPlayEdit = findViewById(R.id.db);
        mPpView = findViewById(R.id.mg);
        mRvList = findViewById(R.id.na);
        mSongSpeedGroup = findViewById(R.id.k3);
        mSoundView = findViewById(R.id.j_);


        mSpeedGroup = findViewById(R.id.k4);
        mSpeedView = findViewById(R.id.ja);
        mSpeedView1 = findViewById(R.id.jb);
        mSpeedView15 = findViewById(R.id.jc);
        mSpeedView2 = findViewById(R.id.jd);
        mSpeedView5 = findViewById(R.id.je);
        mUnLockView = findViewById(R.id.jh);
        mYindao = findViewById(R.id.dj);

        myPlayerView = findViewById(R.id.md);
        findViewById(R.id.f8if).setOnClickListener(this);
        findViewById(R.id.iz).setOnClickListener(this);
        findViewById(R.id.j4).setOnClickListener(this);
        findViewById(R.id.j5).setOnClickListener(this);
        findViewById(R.id.j0).setOnClickListener(this);
        findViewById(R.id.jh).setOnClickListener(this);
        findViewById(R.id.jf).setOnClickListener(this);
        findViewById(R.id.j_).setOnClickListener(this);
        findViewById(R.id.ja).setOnClickListener(this);
        findViewById(R.id.jc).setOnClickListener(this);
        findViewById(R.id.jb).setOnClickListener(this);
        findViewById(R.id.jd).setOnClickListener(this);
        findViewById(R.id.je).setOnClickListener(this);
        // On API 29 and below the top bar is pushed down by dp_24 with no left margin, the same
        // values onConfigurationChanged applies for portrait.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mLView.getLayoutParams();
            layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.dp_24);
            layoutParams.leftMargin = 0;
            mLView.setLayoutParams(layoutParams);
        }
        uri = getIntent().getStringExtra(Constants.INTENT_KEY1);
        videoInfos = new ArrayList<>();
        //引导动画
        if (PreData.getDB(this, Constants.FIRST_PLAY, true)) {
            // The flag is cleared at once, so mYindao is shown only the first time this screen
            // opens while PreData still holds the default true.
            PreData.putDB(this, Constants.FIRST_PLAY, false);
            mYindao.setVisibility(View.VISIBLE);

        }
        mRvList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with no data; getDownloadList fills it with setNewInstance.
        playListAdapter = new PlayListAdapter(R.layout.item_play_list, null);
        mRvList.setAdapter(playListAdapter);
        // The lambda's position is the adapter row and shadows the field. Because rows and player
        // windows share one order, seekTo(position, 0) starts that row's video from the beginning.
        // It runs only inside callbackCall of the callback passed to show_INTERSTIAL, and the item
        // is then marked locked and saved.
        playListAdapter.setOnItemClickListener((adapter, view, position) -> {

            AppManage.getInstance(PlayActivity.this).show_INTERSTIAL(PlayActivity.this, new AppManage.MyCallback() {
                @Override
                public void callbackCall() {
                    simpleExoPlayer.seekTo(position, 0);
                    VideoInfo videoInfo = videoInfos.get(simpleExoPlayer.getCurrentWindowIndex());
                    videoInfo.setIsLocked(true);
                    refreshVideoInfo(videoInfo);
                }
            });


        });
        // When the controller hides, the speed panel is put back dp_84 off to the side and the
        // speed button group reappears at once, the same end state speedShowHide(false) reaches by
        // animation.
        myPlayerView.setControllerVisibilityListener(visibility -> {

            if (visibility != View.VISIBLE) {
                mSpeedGroup.setTranslationX(getResources().getDimension(R.dimen.dp_84));
                mSpeedGroup.setVisibility(View.INVISIBLE);
                mSongSpeedGroup.setVisibility(View.VISIBLE);

            }

        });
        // A tap on the player only acts while the list is open, and then closes it.
        myPlayerView.setOnClickListener(v -> {
            if (mClList.getVisibility() == View.VISIBLE) {
                listShowHide(false);

            }

        });
        // scroll type 1: brightness, 2: volume, 3: playback position
        myPlayerView.setScrollListener(new MyPlayerView.ScrollListener() {
            // Baselines captured in onStart; onScrollMove adds its offsets to these values rather
            // than to the live ones.
            private long defaultPosition;
            private int defaultLight;
            private int defaultVolume;
            private boolean closingList;

            @Override
            public void onStart(int type) {
                // A drag that starts while the playlist is open only closes the list: its moves
                // and its end are ignored.
                closingList = mClList.getVisibility() == View.VISIBLE;
                if (closingList) {
                    listShowHide(false);
                } else if (!isLock) {
                    if (type == ScrollType.LIGHT) {
                        defaultLight = getSystemBrightness();
                    } else if (type == ScrollType.PROGRESS) {
                        // Playback is paused for the whole seek drag. onScrollEnd resumes it only
                        // for PROGRESS.
                        simpleExoPlayer.pause();
                        defaultPosition = simpleExoPlayer.getCurrentPosition();
                    } else if (type == ScrollType.VOLUME) {
                        defaultVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

                    }
                    Log.e("jfys", "====onClick====");
                }

            }

            @Override
            public void onScrollEnd(int type) {
                Log.e("jfys", "====end====" + type);
                // A NORMAL drag, a locked screen or a drag that only closed the list changes
                // nothing here. After a real adjustment the overlay is reset, playback resumes
                // after a seek, and the controller's visibility is flipped.
                if (type != ScrollType.NORMAL && !isLock && !closingList) {

                    mPpView.setDefule();
                    if (type != ScrollType.LIGHT) {
                        if (type == ScrollType.PROGRESS) {
                            simpleExoPlayer.play();
                        }

                    }


                    if (myPlayerView.isControllerVisible()) {
                        myPlayerView.hideController();
                    } else {
                        myPlayerView.showController();
                    }


                }

            }

            @Override
            public void onScrollMove(int type, long position, int volume, int light) {
                Log.e("jfys", "==onScrollMove======" + type + "==" + position + "===" + volume + "===" + light);


                if (!isLock && !closingList) {
                    if (type == ScrollType.LIGHT) {
                        // The offset is added to the brightness read at drag start and clamped to
                        // 1..255. For example, a baseline of 100 with +200 gives 255, and with
                        // -150 gives -50, which becomes 1.
                        light = defaultLight + light;
                        if (light > 255) {
                            light = 255;
                        } else if (light <= 0) {
                            light = 1;
                        }
                        changeAppBrightness(light);
                        // The overlay shows a percentage. For example, light = 128 gives 128 * 100 /
                        // 255 = 50 with integer division.
                        mPpView.setmVL(light * 100 / 255, false);
                    } else if (type == ScrollType.PROGRESS) {
                        // The offset is added to the position saved at drag start and clamped to
                        // 0..duration. For example, a 60000 ms video at 50000 with +20000 seeks to
                        // 60000, and at 5000 with -9000 seeks to 0.
                        position = defaultPosition + position;
                        if (position > simpleExoPlayer.getDuration()) {
                            position = simpleExoPlayer.getDuration();
                        } else if (position < 0) {
                            position = 0;
                        }
                        simpleExoPlayer.seekTo(position);
                        // The overlay reads the position back from the player after the seek
                        // rather than using the computed value.
                        mPpView.setProgress(simpleExoPlayer.getCurrentPosition(), simpleExoPlayer.getDuration());
                    } else {
                        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        // Here volume is a percentage of the stream's range, scaled before it is added
                        // to the start volume. For example, with a maximum of 15 and volume = 40, the
                        // step is 40 * 15 / 100 = 6 with integer division. The result is then
                        // clamped to 0..max.
                        volume = defaultVolume + volume * maxVolume / 100;
                        if (volume > maxVolume) {
                            volume = maxVolume;
                        } else if (volume < 0) {
                            volume = 0;
                        }
                        // FLAG_REMOVE_SOUND_AND_VIBRATE keeps the system from playing a change
                        // tone or vibrating on every step of the drag.
                        am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        // Shown as a percentage of the maximum, for example 6 of 15 gives 6 * 100
                        // / 15 = 40.
                        mPpView.setmVL(volume * 100 / maxVolume, true);
                    }
                }


            }
        });
        // Any touch on mYindao hides it. Returning false leaves the event unconsumed by this
        // listener.
        mYindao.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                mYindao.setVisibility(View.INVISIBLE);

                return false;
            }
        });

    }

    /**
     * Baseline for brightness drags; when the setting cannot be read it returns 0, and
     * onScrollMove then clamps the result up to at least 1.
     */
    private int getSystemBrightness() {
        int systemBrightness = 0;
        try {
            systemBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return systemBrightness;
    }

    /**
     * Sets brightness for this window only: -1 hands control back to the system setting, and any
     * other value becomes a 0..1 fraction, for example 128 / 255f ≈ 0.502. Values of 0 or below
     * are raised to 1 first, so the screen is never set fully dark.
     */
    public void changeAppBrightness(int brightness) {
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (brightness == -1) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            if (brightness <= 0) {
                brightness = 1;
            }
            lp.screenBrightness = (brightness < 0 ? 1 : brightness) / 255f;
        }
        window.setAttributes(lp);
    }

    /**
     * Resizes the list for the new orientation. Portrait makes it a full-width strip dp_264 high,
     * and landscape makes it a full-height panel dp_320 wide, with the top bar's margins moved to
     * match on API 29 and below.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mClList.getLayoutParams();
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isHengping = false;
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.dp_264);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                ConstraintLayout.LayoutParams barParams = (ConstraintLayout.LayoutParams) mLView.getLayoutParams();
                barParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.dp_24);
                barParams.leftMargin = 0;
                mLView.setLayoutParams(barParams);
            }

        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isHengping = true;

            layoutParams.width = getResources().getDimensionPixelOffset(R.dimen.dp_320);
            layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                ConstraintLayout.LayoutParams barParams = (ConstraintLayout.LayoutParams) mLView.getLayoutParams();
                barParams.topMargin = 0;
                barParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.dp_24);
                mLView.setLayoutParams(barParams);
            }
        }

        mClList.setLayoutParams(layoutParams);

    }

    /**
     * Gets the audio service for volume drags, builds the player with a DefaultTrackSelector,
     * registers the playback listener and then starts loading the playlist.
     */
    @Override
    public void initEvent() {
        am = (AudioManager)
                getSystemService(AUDIO_SERVICE);

        new CacheDataSource.Factory()
                .setCacheWriteDataSinkFactory(null);

        simpleExoPlayer = new SimpleExoPlayer.Builder(this).setTrackSelector(
                new DefaultTrackSelector(PlayActivity.this)).build();

        simpleExoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                Log.e("jfy", state + "====onPlaybackStateChanged=" + simpleExoPlayer.getCurrentWindowIndex());
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            // Runs on each change of playing item. It updates both title views, highlights the
            // matching row and marks that VideoInfo locked and saves it, all by indexing
            // videoInfos with the current window index.
            @Override
            public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {
                Log.e("jfy", mediaItem.mediaId + "====onMediaItemTransition=" + reason);
                mNameView.setText(videoInfos.get(simpleExoPlayer.getCurrentWindowIndex()).getFileName());
                mNameView2.setText(videoInfos.get(simpleExoPlayer.getCurrentWindowIndex()).getFileName());
                playListAdapter.setPlayPosition(simpleExoPlayer.getCurrentWindowIndex());
                VideoInfo videoInfo = videoInfos.get(simpleExoPlayer.getCurrentWindowIndex());
                videoInfo.setIsLocked(true);
                refreshVideoInfo(videoInfo);
            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {

            }
        });
        getDownloadList();
    }

    /**
     * Reads the list in Observable.create and hands it to onNext through RxUtils.rxScheduler and
     * bindToLifecycle. onNext is the only place the player gets its media items and is prepared.
     */
    private void getDownloadList() {

        Observable.<ArrayList<VideoInfo>>create(e -> {
            ArrayList<VideoInfo> videos = (ArrayList<VideoInfo>) BaseApp.getInstance().getDaoSession().getVideoInfoDao().queryBuilder().where(VideoInfoDao.Properties.IsCopySuccess.eq(true))
                    .orderDesc(VideoInfoDao.Properties.DownloadTime).list();
            e.onNext(videos);
            e.onComplete();
        }).compose(RxUtils.rxScheduler())
                .compose(bindToLifecycle())
                .subscribe(new BaseObserver<ArrayList<VideoInfo>>(null, true) {
                    @Override
                    public void onNext(@NonNull ArrayList<VideoInfo> videos) {
                        super.onNext(videos);
                        videoInfos = videos;
                        playListAdapter.setNewInstance(videoInfos);
                        ArrayList<MediaItem> mediaItems = new ArrayList<>();
                        // Each video plays from its path when its uri is empty and from the parsed
                        // uri otherwise. The same choice makes the match key, so a video with an
                        // empty uri and path p matches when uri equals p. The loop does not stop
                        // at a match, so with duplicates the last matching index wins.
                        for (int i = 0; i < videos.size(); i++) {
                            if (TextUtils.isEmpty(videos.get(i).getUri())) {
                                mediaItems.add(MediaItem.fromUri(videos.get(i).getPath()));
                            } else {
                                mediaItems.add(MediaItem.fromUri(Uri.parse(videos.get(i).getUri())));
                            }

                            String key = TextUtils.isEmpty(videos.get(i).getUri()) ? videos.get(i).getPath() : videos.get(i).getUri();
                            if (TextUtils.equals(key, PlayActivity.this.uri)) {
                                position = i;
                            }
                        }

                        // Items are set together with the start window before prepare. This
                        // makes playback begin at the requested video rather than the first one,
                        // and only that item is marked as played.
                        simpleExoPlayer.setMediaItems(mediaItems, position, 0);
                        simpleExoPlayer.prepare();
                        // The view is attached after prepare, and the repeat mode is set to ALL
                        // and then reflected in the mode icon, so the first icon matches the start
                        // of the button cycle.
                        myPlayerView.setPlayer(simpleExoPlayer);
                        simpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
                        refreshRepeatMode();
                    }
                });


    }

    /**
     * Slides the playlist in (show true) or out (show false) over 200 ms.
     */
    private void listShowHide(boolean show) {
        // Stops any running slide so two animators never move the panel at once.
        if (showAnimator != null) {
            showAnimator.removeAllListeners();
            showAnimator.cancel();
        }
        if (windowManager == null) {
            windowManager = (WindowManager) getSystemService(
                    Context.WINDOW_SERVICE);
        }
        // Read on every call because the panel's slide axis depends on the current rotation.
        int rotation = windowManager.getDefaultDisplay().getRotation();
        if (show) {
            // Only ROTATION_90 slides horizontally; every other rotation slides vertically.
            if (rotation == Surface.ROTATION_90) {
                float translationX = mClList.getTranslationX();
                // A panel resting at offset 0 is first moved off by its full size so it slides in
                // from outside; one caught partway through a hide starts from where it is.
                if (translationX == 0) {
                    mClList.setTranslationX(mClList.getWidth());
                }
                mClList.setTranslationY(0);
                showAnimator = ObjectAnimator.ofFloat(mClList, View.TRANSLATION_X, mClList.getTranslationX(), 0);
            } else {
                float translationY = mClList.getTranslationY();
                if (translationY == 0) {
                    mClList.setTranslationY(mClList.getHeight());
                }
                mClList.setTranslationX(0);
                showAnimator = ObjectAnimator.ofFloat(mClList, View.TRANSLATION_Y, mClList.getTranslationY(), 0);
            }


            // Made visible before the slide starts, while only a hide changes visibility when the
            // animation ends.
            mClList.setVisibility(View.VISIBLE);
        } else {
            if (rotation == Surface.ROTATION_90) {
                mClList.setTranslationX(0);
                showAnimator = ObjectAnimator.ofFloat(mClList, View.TRANSLATION_X, mClList.getTranslationY(), mClList.getWidth());
            } else {
                mClList.setTranslationY(0);
                showAnimator = ObjectAnimator.ofFloat(mClList, View.TRANSLATION_Y, mClList.getTranslationX(), mClList.getWidth());
            }
        }
        showAnimator.setDuration(200);
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The panel becomes INVISIBLE only after a completed hide, so it stays on screen
                // while sliding out.
                if (!show) {
                    mClList.setVisibility(View.INVISIBLE);

                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        showAnimator.start();

    }

    /**
     * Resets the four option icons to their unselected images, then highlights the chosen one,
     * updates the speed button icon and sets the player's speed. For example, checkSpeed(1.5f)
     * matches the 1.5d branch because 1.5 is exact in both float and double. A speed outside the
     * four values only resets icons. The panel is hidden in every case.
     */
    private void checkSpeed(float speed) {
        mSpeedView5.setImageResource(R.drawable.ja);
        mSpeedView1.setImageResource(R.drawable.j5);
        mSpeedView15.setImageResource(R.drawable.j3);
        mSpeedView2.setImageResource(R.drawable.j8);
        if (speed == 0.5f) {
            mSpeedView.setImageResource(R.drawable.j9);
            mSpeedView5.setImageResource(R.drawable.j_);
            simpleExoPlayer.setPlaybackParameters(new PlaybackParameters(0.5f));


        } else if (speed == 1.0f) {
            mSpeedView.setImageResource(R.drawable.j0);
            mSpeedView1.setImageResource(R.drawable.j4);
            simpleExoPlayer.setPlaybackParameters(new PlaybackParameters(1.0f));
        } else if (speed == 1.5d) {
            mSpeedView.setImageResource(R.drawable.j1);
            mSpeedView15.setImageResource(R.drawable.j2);
            simpleExoPlayer.setPlaybackParameters(new PlaybackParameters(1.5f));
        } else if (speed == 2.0f) {
            mSpeedView.setImageResource(R.drawable.j6);
            mSpeedView2.setImageResource(R.drawable.j7);
            simpleExoPlayer.setPlaybackParameters(new PlaybackParameters(2.0f));
        }


        speedShowHide(false);
    }

    /**
     * true slides the speed panel from its current offset to 0 and swaps it in for mSongSpeedGroup
     * at once; false slides it out to dp_84 and swaps the two groups only when the animation ends.
     * Listeners are removed before cancel for the same reason as in listShowHide.
     */
    private void speedShowHide(boolean showHide) {
        if (showSpeedAnimator != null) {
            showSpeedAnimator.removeAllListeners();
            showSpeedAnimator.cancel();
        }
        if (showHide) {
            float translationX = mSpeedGroup.getTranslationX();
            showSpeedAnimator = ObjectAnimator.ofFloat(mSpeedGroup, View.TRANSLATION_X, translationX, 0);
            mSpeedGroup.setVisibility(View.VISIBLE);
            mSongSpeedGroup.setVisibility(View.INVISIBLE);


        } else {
            showSpeedAnimator = ObjectAnimator.ofFloat(mSpeedGroup, View.TRANSLATION_X, mSpeedGroup.getTranslationX(), getResources().getDimension(R.dimen.dp_84));
        }

        showSpeedAnimator.setDuration(200);
        showSpeedAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!showHide) {
                    mSpeedGroup.setVisibility(View.INVISIBLE);
                    mSongSpeedGroup.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        showSpeedAnimator.start();
    }

    /**
     * Re-applies full screen through ImmersionBar on every resume and restarts playback, which
     * onPause stops.
     */
    @Override
    public void onResume() {
        ImmersionBar.with(this)
                .fullScreen(true)
                .init();
        super.onResume();
        myPlayerView.onResume();
        simpleExoPlayer.play();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

        }
    }

    /**
     * Saves the VideoInfo and then reloads it from the database in the map step. The empty string
     * exists only to give the stream a value, and the observer ignores it.
     */
    private void refreshVideoInfo(VideoInfo info) {
        Observable.just(info)
                .map(new Function<VideoInfo, String>() {
                    @Override
                    public String apply(@NonNull VideoInfo videoInfo) throws Throwable {

                        BaseApp.getInstance().getDaoSession().getVideoInfoDao().save(videoInfo);

                        BaseApp.getInstance().getDaoSession().getVideoInfoDao().refresh(videoInfo);
                        return "";
                    }
                }).compose(RxUtils.rxScheduler()).compose(bindLifecycle())
                .subscribe(new BaseObserver<String>(null, false) {
                    @Override
                    public void onNext(@NonNull String result) {
                        super.onNext(result);

                    }

                });

    }

    /**
     * Pauses playback and the player view together; onResume undoes both.
     */
    @Override
    public void onPause() {
        super.onPause();
        simpleExoPlayer.pause();

        myPlayerView.onPause();
    }

    @Override
    public void onClick(View v) {
        // Each case matches one of the ids registered in initView.
        switch (v.getId()) {
            case R.id.f8if:
                onBackPressed();
                break;
            case R.id.iz:
                listShowHide(false);

                break;
            case R.id.j4:
                listShowHide(true);

                break;
            case R.id.j5:
                // Mode button cycle: repeat-all → repeat-all with shuffle → repeat-one → repeat-all
                // with shuffle off. refreshRepeatMode must keep its icon mapping in step with this cycle.
                if (simpleExoPlayer.getRepeatMode() == Player.REPEAT_MODE_ONE) {
                    simpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
                    simpleExoPlayer.setShuffleModeEnabled(false);
                } else {
                    if (simpleExoPlayer.getShuffleModeEnabled()) {
                        simpleExoPlayer.setShuffleModeEnabled(false);
                        simpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);

                    } else {
                        simpleExoPlayer.setShuffleModeEnabled(true);

                    }
                }
                refreshRepeatMode();

                break;
            // Clicking mLockView clears isLock, which re-enables gestures and shows mPlayEdit and
            // mUnLockView. Clicking mUnLockView in the next case does the reverse.
            case R.id.j0:
                isLock = false;
                mPlayEdit.setVisibility(View.VISIBLE);
                mUnLockView.setVisibility(View.VISIBLE);
                mLockView.setVisibility(View.INVISIBLE);
                break;
            case R.id.jh:
                isLock = true;
                mPlayEdit.setVisibility(View.INVISIBLE);
                mUnLockView.setVisibility(View.INVISIBLE);
                mLockView.setVisibility(View.VISIBLE);
                break;
            case R.id.jf:
                // Only requests the other orientation; isHengping itself changes when
                // onConfigurationChanged runs.
                if (isHengping) {
                    getRootView().setFitsSystemWindows(true);

                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                } else {

                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                }

                break;
            case R.id.j_:
                // Mutes the player's own output with volume 0 and restores it with 1, swapping the
                // icon to match.
                isNoSound = !isNoSound;
                if (isNoSound) {
                    simpleExoPlayer.setVolume(0);
                    mSoundView.setImageResource(R.drawable.in);
                } else {
                    simpleExoPlayer.setVolume(1);
                    mSoundView.setImageResource(R.drawable.ir);
                }

                break;
            case R.id.ja:

                speedShowHide(true);
                break;
            case R.id.jb:
                checkSpeed(1.0f);
                break;
            case R.id.jc:
                checkSpeed(1.5f);
                break;
            case R.id.jd:
                checkSpeed(2.0f);
                break;
            case R.id.je:
                checkSpeed(0.5f);
                break;
        }
    }

    /**
     * Maps the player's state to one of three icons, with repeat-one first, then shuffle, then
     * plain repeat-all, as the mode button cycle expects.
     */
    private void refreshRepeatMode() {
        if (simpleExoPlayer.getRepeatMode() == Player.REPEAT_MODE_ONE) {
            mModeView.setImageResource(R.drawable.il);
        } else {
            if (simpleExoPlayer.getShuffleModeEnabled()) {
                mModeView.setImageResource(R.drawable.im);
            } else {
                mModeView.setImageResource(R.drawable.ik);
            }

        }
    }

    private Uri getUri(VideoInfo videoInfo) {
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES),
                videoInfo.getFileName() + "." + videoInfo.getType());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }
        return FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
    }


    /**
     * Back works in stages: first it closes an open list, then it leaves landscape, and only in
     * portrait with the list closed does it finish with RESULT_CANCELED and call
     * SdkUtils.showFull.
     */
    @Override
    public void onBackPressed() {
        if (mClList.getVisibility() == View.VISIBLE) {
            listShowHide(false);
        } else {
            if (isHengping) {
                getRootView().setFitsSystemWindows(true);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            } else {
                setResult(RESULT_CANCELED);
                super.onBackPressed();
                SdkUtils.showFull();
            }
        }


    }

    /**
     * Releases the player and stops the list animation before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        simpleExoPlayer.release();
        if (showAnimator != null) {
            showAnimator.removeAllListeners();
            showAnimator.cancel();
        }
        super.onDestroy();
    }
}
