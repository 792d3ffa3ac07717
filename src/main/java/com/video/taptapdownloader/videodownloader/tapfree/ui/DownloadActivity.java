/*
 * Shows downloads on two XiazaiFragment pages in a ViewPager kept in step with a SegmentTabLayout:
 * position 0 is downloadEdFragment and position 1 is downloadIngFragment. initEvent binds
 * XiazaiService. Once connected, an IDownloadListener stub is registered through the AIDL
 * interface, and its failure, success and progress callbacks are forwarded to the fragments. The
 * toolbar's right button depends on the current page: page 0 puts downloadEdFragment into edit
 * mode with cancel and check-all texts, and page 1 opens a popup that calls startPauseAllDownlaod.
 * onDestroy unregisters the listener and then unbinds the service.
 */
package com.video.taptapdownloader.videodownloader.tapfree.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.animation.Animation;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.video.taptapdownloader.videodownloader.tapfree.BaseActivity;
import com.video.taptapdownloader.videodownloader.tapfree.IDownloadAidlInterface;
import com.video.taptapdownloader.videodownloader.tapfree.IDownloadListener;
import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.adapter.PagerAdapter;
import com.video.taptapdownloader.videodownloader.tapfree.base.BaseApp;
import com.video.taptapdownloader.videodownloader.tapfree.download.XiazaiService;
import com.video.taptapdownloader.videodownloader.tapfree.emptysdk.SdkUtils;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.VideoInfoDao;
import com.video.taptapdownloader.videodownloader.tapfree.utils.PreData;
import com.video.taptapdownloader.videodownloader.tapfree.view.BaseTopBar;
import com.video.taptapdownloader.videodownloader.tapfree.view.WordImageView;

import java.util.ArrayList;
import java.util.List;

import razerdp.basepopup.QuickPopupBuilder;
import razerdp.basepopup.QuickPopupConfig;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.Direction;
import razerdp.util.animation.ScaleConfig;

public class DownloadActivity extends BaseActivity {
    ViewPager mPager;
    SegmentTabLayout mTablayout;
    BaseTopBar mToolbar;
    /**
     * Set in onServiceConnected and null until then, which is why register and unregister check it
     * first.
     */
    public IDownloadAidlInterface muDownloadInterface;
    private XiazaiFragment downloadEdFragment;
    private XiazaiFragment downloadIngFragment;
    /**
     * Handed to the service through registerListener. Each callback forwards to the fragments
     * after a null check.
     */
    private IDownloadListener iDownloadListener = new IDownloadListener.Stub() {
        @Override
        public void refreshUIDownloadFailure(String fileName) {
            if (downloadIngFragment != null) {
                downloadIngFragment.downloadFailed(fileName);
            }
        }

        @Override
        public void refreshUIDownloadsuccess(String fileName) {
            if (downloadIngFragment != null) {
                downloadIngFragment.downloadSuccess(fileName);
            }
            if (downloadEdFragment != null) {
                downloadEdFragment.downloadSuccess(fileName);
            }
        }

        @Override
        public void refreshUIDownloadProgress(String fileName, int percent, long speed, String downloadSize, long downloaded, long total) throws RemoteException {
            if (downloadIngFragment != null) {
                downloadIngFragment.updateProgress(fileName, percent, speed, downloadSize, downloaded, total);
            }
        }
    };
    /**
     * The order of adds in initView fixes the pager positions: downloadEdFragment is 0 and
     * downloadIngFragment is 1.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    protected ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            // asInterface turns the raw binder into the typed interface used by register and
            // unregister.
            muDownloadInterface = IDownloadAidlInterface.Stub.asInterface(iBinder);
            // Registering here means callbacks start as soon as the binding completes.
            registerDownloadListener();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            unregisterDownloadListener();
        }
    };

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void initListener() {
        mTablayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // A tab tap moves the pager, and onPageSelected then updates the toolbar for the
                // new page.
                mPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The check skips setCurrentTab when the change already came from the tab bar.
                if (mTablayout.getCurrentTab() != position) {
                    mTablayout.setCurrentTab(position);
                }
                // Page 1 shows the "more" icon, clears both toolbar texts and takes
                // downloadEdFragment out of edit mode. Any other page shows the "edit" icon.
                if (position == 1) {
                    mToolbar.setRighticonResouce(R.drawable.hb);
                    ((WordImageView) mToolbar.getRightIv()).setWord(R.string.label_more);
                    mToolbar.setLeftText(null);
                    mToolbar.setRightText(null);
                    downloadEdFragment.startCancelEdit(false);
                } else {
                    mToolbar.setRighticonResouce(R.drawable.ha);
                    ((WordImageView) mToolbar.getRightIv()).setWord(R.string.label_edit);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // On page 0 the right button enters edit mode. On page 1 it opens the options popup.
        mToolbar.setBarRightClickListener(() -> {
            if (mPager.getCurrentItem() == 0) {
                mToolbar.setLeftText(getString(R.string.cancel));
                mToolbar.setRightText(getString(R.string.check_all));
                // The check-all text starts in black_40. setHasSelection switches it to blue_1
                // once something is selected.
                mToolbar.setRightTvColor(ContextCompat.getColor(DownloadActivity.this, R.color.black_40));
                downloadEdFragment.startCancelEdit(true);
            } else {
                int[] location = new int[2];
                // The popup is anchored at the right icon's screen coordinates with gravity END.
                mToolbar.getRightIv().getLocationOnScreen(location);
                Animation show= AnimationHelper.asAnimation()
                        .withScale(new ScaleConfig()
                                .from(Direction.RIGHT, Direction.TOP)
                                .to(Direction.LEFT, Direction.BOTTOM))
                        .toShow();
                // Both the show and dismiss animations last 200 ms.
                show.setDuration(200);
                Animation dismiss = AnimationHelper.asAnimation()
                        .withScale(new ScaleConfig()
                                .from(Direction.LEFT, Direction.BOTTOM)
                                .to(Direction.RIGHT, Direction.TOP)).toDismiss();
                dismiss.setDuration(200);
                QuickPopupBuilder.with(DownloadActivity.this)
                        .contentView(R.layout.dialog_downloading_options)
                        .config(new QuickPopupConfig()
                                .withClick(R.id.rk, v -> downloadIngFragment.startPauseAllDownlaod(true), true)
                                .withClick(R.id.r_, v -> downloadIngFragment.startPauseAllDownlaod(false), true)
                                .withClick(R.id.qv, v -> {
                                    
                                }, true)
                                .backgroundColor(R.color.transparent).outSideDismiss(true)
                                .background(null).gravity(Gravity.END)
                                .withShowAnimation(show).
                                        withDismissAnimation(dismiss))

                        .show(location[0], location[1]);
            }
        });
        mToolbar.setBaTextListener(new BaseTopBar.BaTextListener() {
            @Override
            public void barRightTextClick() {
                // The right text, shown as check_all in edit mode, asks downloadEdFragment to
                // select every item.
                downloadEdFragment.selectAll();
            }

            @Override
            public void barLeftTextClick() {
                // The left text cancels edit mode: both texts are cleared, the edit icon comes
                // back and downloadEdFragment leaves edit mode.
                mToolbar.setLeftText(null);
                mToolbar.setRightText(null);
                mToolbar.setRighticonResouce(R.drawable.ha);
                downloadEdFragment.startCancelEdit(false);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_download;
    }

    public void setHasSelection(boolean hasSelection) {
        // True gives blue_1 and false gives black_40, the starting colour set when edit mode
        // opens.
        if (hasSelection) {
            mToolbar.setRightTvColor(ContextCompat.getColor(DownloadActivity.this, R.color.blue_1));
        } else {
            mToolbar.setRightTvColor(ContextCompat.getColor(DownloadActivity.this, R.color.black_40));
        }
    }

    public void setCurrPositionIng() {
        // Moves the pager to position 1, the downloadIngFragment page.
        mPager.setCurrentItem(1);
    }

    public void unregisterDownloadListener() {
        try {
            if (muDownloadInterface != null) {
                muDownloadInterface.unRegisterListener(iDownloadListener);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {
        SdkUtils.showFull();
        mPager = findViewById(R.id.s7);
        mTablayout = findViewById(R.id.ei);
        mToolbar = findViewById(R.id.q6);

        // The labels are in the same order as mFragments, so tab index and page index match.
        mTablayout.setTabData(new String[]{getString(R.string.download_ed), getString(R.string.download_ing)});
        downloadEdFragment = XiazaiFragment.newInstance(0);
        downloadIngFragment = XiazaiFragment.newInstance(1);
        mFragments.add(downloadEdFragment);
        mFragments.add(downloadIngFragment);
        mPager.setAdapter(new PagerAdapter(getSupportFragmentManager(), mFragments));
        mPager.setCurrentItem(0);
        // initListener runs before the check below, so the page-change listener is already
        // attached if the pager is moved to page 1.
        initListener();
        // If at least one VideoInfo row has IsCopySuccess equal to false, the screen opens on page
        // 1; for example, two such rows give page 1 and none gives page 0.
        if (BaseApp.getInstance().getDaoSession().getVideoInfoDao().queryBuilder().where(VideoInfoDao.Properties.IsCopySuccess.eq(false)).list().size() > 0) {
            mPager.setCurrentItem(1);
        }
    }

    public void registerDownloadListener() {
        try {
            if (muDownloadInterface != null) {
                muDownloadInterface.registerListener(iDownloadListener);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initEvent() {

        // Opening this screen stores false under NEW_DOWNLOAD.
        PreData.putDB(this, "NEW_DOWNLOAD", false);
        Intent intent = new Intent(this, XiazaiService.class);
        // BIND_AUTO_CREATE starts XiazaiService if needed. Listener registration waits for
        // onServiceConnected.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SdkUtils.showFull();
    }

    @Override
    public void onDestroy() {
        try {
            // The listener is unregistered before unbinding so the service stops calling into this
            // screen.
            if (muDownloadInterface != null) {
                muDownloadInterface.unRegisterListener(iDownloadListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // unbindService throws IllegalArgumentException if the connection was never bound, and
            // that exception is swallowed here.
            unbindService(serviceConnection);
        } catch (Exception e) {
        }

        super.onDestroy();
    }
}
