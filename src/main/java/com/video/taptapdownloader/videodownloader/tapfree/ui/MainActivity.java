/*
 * Drives the main browser screen, where a full-size tab view (mTabView) sits over a two-column
 * grid of tab thumbnails. TabCacheManager owns the tab list and fragments, and TabAdapter shows
 * that list; selecting, closing, creating and clearing tabs go through the manager, and its change
 * listener refreshes the grid and the visible TabFragment's tab count. Three animations move
 * mTabView between the thumbnail of the current tab and full screen, and a fourth slides it up
 * after a new tab or after the last tab closes. Startup also counts launches for a rating prompt,
 * may show an update dialog, binds the download service, registers for URL events and refreshes ad
 * filters.
 */
package com.video.taptapdownloader.videodownloader.tapfree.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.video.taptapdownloader.videodownloader.tapfree.BaseActivity;
import com.video.taptapdownloader.videodownloader.tapfree.IDownloadAidlInterface;
import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.adapter.IHCallback;
import com.video.taptapdownloader.videodownloader.tapfree.adapter.TabAdapter;
import com.video.taptapdownloader.videodownloader.tapfree.adblock.AdBlockManager;
import com.video.taptapdownloader.videodownloader.tapfree.base.BaseApp;
import com.video.taptapdownloader.videodownloader.tapfree.base.Constants;
import com.video.taptapdownloader.videodownloader.tapfree.base.TabCacheManager;
import com.video.taptapdownloader.videodownloader.tapfree.download.XiazaiService;
import com.video.taptapdownloader.videodownloader.tapfree.emptysdk.SdkUtils;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.TabEntity;
import com.video.taptapdownloader.videodownloader.tapfree.event.LoadUrlEvent;
import com.video.taptapdownloader.videodownloader.tapfree.ui.popup.ClearPopup;
import com.video.taptapdownloader.videodownloader.tapfree.ui.popup.RatePopup;
import com.video.taptapdownloader.videodownloader.tapfree.utils.GooglePlayUtil;
import com.video.taptapdownloader.videodownloader.tapfree.utils.PreData;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in initEvent; the click and swipe listeners set in initView call into it.
     */
    TabCacheManager tabCacheManager;

    RecyclerView mRvTab;
    FrameLayout mTabView;
    private GridLayoutManager gridLayoutManager;
    /**
     * Replaced on every tab animation; only the latest set is held.
     */
    AnimatorSet animatorSet;

    TabAdapter tabAdapter;

    private ClearPopup clearPopup;

    /**
     * Ad blocking
     */
    private AdBlockManager adblock = new AdBlockManager();
    /**
     * Read from the "jumpurl" extra of a new intent and cleared again once the URL has been
     * dispatched.
     */
    private String jumpUrl;
    /**
     * 下载
     */
    public IDownloadAidlInterface muDownloadInterface;
    protected ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            muDownloadInterface = IDownloadAidlInterface.Stub.asInterface(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };


    @Override
    public int getLayoutId() {
        isDark = false;
        return R.layout.activity_main;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // setIntent runs first so that getIntent returns the new intent rather than the one that
        // first started the activity.
        jumpUrl = getIntent().getStringExtra("jumpurl");
        LoadUrlEvent loadUrlEvent = new LoadUrlEvent(jumpUrl);
        loadUrl(loadUrlEvent);
        jumpUrl = null;
    }

    @Override
    public void initView() {
        SdkUtils.showFull();
        mRvTab = findViewById(R.id.nc);
        mTabView = findViewById(R.id.gs);

        findViewById(R.id.f8if).setOnClickListener(this);
        findViewById(R.id.ic).setOnClickListener(this);
        findViewById(R.id.iq).setOnClickListener(this);

        gridLayoutManager = new GridLayoutManager(this, 2);
        // Reverse layout with two spans lays the thumbnails out from the bottom of the grid
        // upward.
        gridLayoutManager.setReverseLayout(true);
        mRvTab.setLayoutManager(gridLayoutManager);
        tabAdapter = new TabAdapter(R.layout.item_tabs, null);
        // Swiping a thumbnail away ends in the adapter's remove listener set below.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new IHCallback(tabAdapter));//侧滑消失
        itemTouchHelper.attachToRecyclerView(mRvTab);

        mRvTab.setAdapter(tabAdapter);
        tabAdapter.setOnItemClickListener((adapter, view, position) -> {
            tabCacheManager.onTabSelected(position);
            hideTabSelect();
        });
        tabAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.iq) {
                // The count is read before the close, so count == 1 means the only tab was just
                // closed and a new full-size tab view slides in.
                int count = tabAdapter.getItemCount();
                tabCacheManager.onTabClose(position);
                if (count == 1) {
                    newTabAni();
                }
            }
        });
        tabAdapter.setRemoveListener(position -> {
            int count = tabAdapter.getItemCount();
            tabCacheManager.onTabClose(position);
            if (count == 1) {
                newTabAni();
            }
        });

    }

    @Override
    public void initEvent() {
        // The launch counter goes up on every call; the prompt fires only when the new value is
        // exactly 3, for example stored 2 becomes 3, so it is shown once.
        int startCount = PreData.getDB(this, "RATINGMAIN", 0);
        PreData.putDB(this, "RATINGMAIN", startCount + 1);
        // The third start asks for a rating, unless the user has rated already.
        if (startCount + 1 == 3) {
            RatePopup.ask(this, this::rateOrFeedback);
        }
        // A mandatory-update flag of 1 from the app's first-run info shows a dialog that cannot be
        // dismissed.
        if (BaseApp.getInstance().getFirstInfo().getMandatory_up() == 1) {
            initDialog(BaseApp.getInstance().getFirstInfo().getMandatory_content());
        }
        Intent intent = new Intent(this, XiazaiService.class);
        // BIND_AUTO_CREATE starts the download service if it is not running; the binder arrives
        // later through serviceConnection.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        // Registration here is paired with the unregister in onDestroy; loadUrl receives
        // LoadUrlEvent posts on the main thread.
        EventBus.getDefault().register(this);

        // The manager is given the mTabView container id (gs), so tab fragments are placed inside
        // the view that the animations move.
        tabCacheManager = new TabCacheManager(this, getSupportFragmentManager(), 10, R.id.gs, tabAdapter);
        tabCacheManager.setTabChangerListener(() -> {
            tabAdapter.notifyDataSetChanged();
            int count = tabAdapter.getData().size();
            ((TabFragment) tabCacheManager.findVisibleFragment(getSupportFragmentManager())).refreshFenyeCount(count);
        });

        setupAdBlock();
    }

    public void openPlayStore() {
        GooglePlayUtil.openPlayStore(BaseApp.getInstance(), getPackageName());
    }

    /**
     * Five stars opens the store rating flow; any lower score opens the feedback screen instead.
     */
    public void rateOrFeedback(int stars) {
        if (stars >= 5) {
            //跳转googleplay
            GooglePlayUtil.rate(this);
        } else {
            //跳转反馈界面
            Intent intent = new Intent(this, FeedbackActivity.class);
            startActivity(intent);
        }
    }

    private void initDialog(String content) {
        String message = TextUtils.isEmpty(content) ? getString(R.string.upgrade_message_default) : content;
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.version_update)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .create();
        // The listener has to be set after show(), because getButton returns the button only once
        // the dialog exists. Replacing it this way keeps the dialog open after a tap, so the user
        // can only go to the store page.
        alertDialog.setCancelable(false);
        alertDialog.show();
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(v -> GooglePlayUtil.openPlayStore(BaseApp.getInstance(), BaseApp.getInstance().getPackageName()));
    }

    private void setupAdBlock() {
        // An empty string means no stored update date. The listener persists a new date, saves
        // freshly fetched filters, or loads saved ones when they are current.
        String lastUpdated = PreData.getDB(this, "adFiltersLastUpdated", "");
        adblock.update(lastUpdated, new AdBlockManager.UpdateListener() {
            @Override
            public void onAdBlockUpdateBegins() {
                Log.i("adTest", "Updating ad filters");
            }

            @Override
            public void onAdBlockUpdateEnds() {
                Log.i("adTest", "Total ad filters: " + adblock.filtersCount());
            }

            @Override
            public void onUpdateFiltersLastUpdated(String dateNow) {
                PreData.putDB(MainActivity.this, "adFiltersLastUpdated", dateNow);
                Log.i("adTest", "Filters updated today: " + dateNow);
            }

            @Override
            public void onSaveFilters() {
                adblock.saveFilters(MainActivity.this);
            }

            @Override
            public void onLoadFilters() {
                Log.i("adTest", "Ad filters are up to date. Loading filters.");
                adblock.loadFilters(MainActivity.this);
            }
        });
    }

    /**
     * Returns the filter check's result unchanged and only logs when a URL matches.
     */
    public boolean isUrlAd(String url) {
        boolean ad = adblock.checkThroughFilters(url);
        if (ad) {
            Log.i("adTest", "Detected ad: " + url);
        }
        return ad;
    }

    public void updateTabInfo(TabEntity tabEntity) {
        tabCacheManager.updateTabInfo(tabEntity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic: // +
                // A null URL and title create a blank tab, and the slide-in animation is played.
                addBiaoqian(null, null, true);
                break;
            case R.id.f8if: // web icon
                hideTabSelect();
                break;
            case R.id.iq: // x
                // The popup is built once and reused, but its text and clear listener are set
                // again on every tap. Confirming closes every tab and slides in a fresh view.
                if (clearPopup == null) {
                    clearPopup = new ClearPopup(this);
                }
                clearPopup.setText(getString(R.string.download_title), getString(R.string.download_msg));
                clearPopup.setClickListener(new ClearPopup.ClickListener() {
                    @Override
                    public void clear() {
                        tabCacheManager.onCloseAllTabs();
                        newTabAni();
                    }
                });
                clearPopup.showPopupWindow();
                break;
        }
    }

    public void addBiaoqian(String url, String title, boolean ani) {
        // The view's transforms are reset so a tab created while the picker is showing appears
        // full size at the origin rather than shrunk over a thumbnail.
        tabCacheManager.onTabCreate(new TabEntity(title, url), false);

        mTabView.setTranslationX(0);
        mTabView.setTranslationY(0);
        mTabView.setScaleX(1);
        mTabView.setScaleY(1);
        mTabView.setVisibility(View.VISIBLE);

        if (ani) {
            newTabAni();
        }
    }

    public void fenyeClick() {
        showTabSelect();
    }

    private void showTabSelect() {
        // Scrolls the current tab into view first, but the holder lookup can still return null if
        // the grid has not laid it out yet. In that case location stays {0, 0} and the view
        // shrinks toward the screen's top-left.
        gridLayoutManager.scrollToPositionWithOffset(tabCacheManager.getCurrentPosition(), 0);
        BaseViewHolder viewHolder = (BaseViewHolder) mRvTab.findViewHolderForAdapterPosition(tabCacheManager.getCurrentPosition());
        int[] location = new int[2];
        if (viewHolder != null) {
            viewHolder.getView(R.id.im).getLocationOnScreen(location);
        }
        tabCacheManager.setCurrentInfoBitmap();

        // The scale factor shrinks the full tab view to thumbnail size. For example, a 296 px
        // thumbnail width over a 1080 px view gives about 0.274.
        float scaleX = getResources().getDimensionPixelOffset(R.dimen.dp_148) / (float) mTabView.getWidth();
        float scaleY = getResources().getDimensionPixelOffset(R.dimen.dp_186) / (float) mTabView.getHeight();
        animatorSet = new AnimatorSet();
        // Pivot values are in pixels, so 0.5 puts the pivot at the view's top-left corner. That
        // keeps the scaled view's corner at its translation, which is set to the thumbnail's
        // screen position.
        mTabView.setPivotX(0.5f);
        mTabView.setPivotY(0.5f);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mTabView, View.SCALE_X, 1, scaleX);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mTabView, View.SCALE_Y, 1, scaleY);

        ObjectAnimator tranX = ObjectAnimator.ofFloat(mTabView, View.TRANSLATION_X, 0, location[0]);
        ObjectAnimator tranY = ObjectAnimator.ofFloat(mTabView, View.TRANSLATION_Y, 0, location[1]);

        ObjectAnimator tranA = ObjectAnimator.ofFloat(mTabView, View.ALPHA, 1, 0.5f);

        animatorSet.playTogether(scaleXAnimator, scaleYAnimator, tranX, tranY);
        animatorSet.setDuration(300);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is hidden only once the shrink finishes, and onBackPressed ignores back
                // while it is INVISIBLE.
                mTabView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    private void hideTabSelect() {
        BaseViewHolder viewHolder = (BaseViewHolder) mRvTab.findViewHolderForAdapterPosition(tabCacheManager.getCurrentPosition());
        int[] location = new int[2];
        if (viewHolder != null) {
            viewHolder.getView(R.id.im).getLocationOnScreen(location);
        }
        animatorSet = new AnimatorSet();
        mTabView.setPivotX(0.5f);
        mTabView.setPivotY(0.5f);
        // The view jumps to the thumbnail position before the animators are built, so the
        // animators start from these values and scale and move back to full size at the origin.
        mTabView.setTranslationX(location[0]);
        mTabView.setTranslationY(location[1]);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mTabView, View.SCALE_X, mTabView.getScaleX(), 1);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mTabView, View.SCALE_Y, mTabView.getScaleY(), 1);

        ObjectAnimator tranX = ObjectAnimator.ofFloat(mTabView, View.TRANSLATION_X, mTabView.getTranslationX(), 0);
        ObjectAnimator tranY = ObjectAnimator.ofFloat(mTabView, View.TRANSLATION_Y, mTabView.getTranslationY(), 0);

        animatorSet.playTogether(scaleXAnimator, scaleYAnimator, tranX, tranY);
        animatorSet.setDuration(300);
        animatorSet.start();
        mTabView.setVisibility(View.VISIBLE);
    }

    private void newTabAni() {
        animatorSet = new AnimatorSet();
        mTabView.setTranslationX(0);
        // Starts one full view height below its place, so the view slides up from the bottom edge
        // while x stays at 0.
        mTabView.setTranslationY(mTabView.getHeight());
        mTabView.setScaleX(1);
        mTabView.setScaleY(1);

        ObjectAnimator tranX = ObjectAnimator.ofFloat(mTabView, View.TRANSLATION_X, mTabView.getTranslationX(), 0);
        ObjectAnimator tranY = ObjectAnimator.ofFloat(mTabView, View.TRANSLATION_Y, mTabView.getTranslationY(), 0);

        animatorSet.playTogether(tranX, tranY);
        animatorSet.setDuration(300);
        animatorSet.start();
        mTabView.setVisibility(View.VISIBLE);
    }

    /**
     * 获取tab数量
     */
    public int getTabCount() {
        return tabAdapter.getItemCount();
    }

    /**
     * 加载网址
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadUrl(LoadUrlEvent loadUrlEvent) {
        if (loadUrlEvent.isNewTab()) {
            // A new tab uses the URL as its title as well, and is added without the slide
            // animation.
            addBiaoqian(loadUrlEvent.getUrl(), loadUrlEvent.getUrl(), false);
        } else {
            ((TabFragment) tabCacheManager.findVisibleFragment(getSupportFragmentManager())).itemClick(loadUrlEvent.getUrl());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        try {
            // unbindService throws if the connection is not bound; that exception is swallowed so
            // EventBus still gets unregistered.
            unbindService(serviceConnection);
        } catch (Exception e) {
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While the tab picker is showing, back does nothing. Otherwise the first TabFragment
        // whose onBackPressed returns true takes the event; if none does, the activity handles
        // back as usual.
        if (mTabView.getVisibility() != View.INVISIBLE) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments.size() > 0) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof TabFragment) {
                        if (((TabFragment) fragment).onBackPressed())
                            return;
                    }
                }
            }
            super.onBackPressed();
        }
    }
}
