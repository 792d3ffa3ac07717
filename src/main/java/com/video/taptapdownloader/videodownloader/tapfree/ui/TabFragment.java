/*
 * Runs one browser tab: a home screen with bookmark grids and search, history and suggestion
 * lists, plus an AgentWeb-hosted WebView that shows pages. The WebView callbacks keep tabEntity's
 * URL, title and icon current and pass it to MainActivity. They also push media-looking resource
 * URLs into detectedTaskUrlQueue, which VideoSniffer consumes, filling foundVideoInfoMap.
 * refreshDownload then recolours and animates the download button from that map's size. The isHome
 * flag switches the UI between home and page mode: searchData clears it and goHome sets it again.
 * initListener uses objects that initView and initEvent create, so those two must run first.
 */
package com.video.taptapdownloader.videodownloader.tapfree.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.appbar.AppBarLayout;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.pesonal.adsdk.AppManage;
import com.pesonal.adsdk.nativ_Listner;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.video.taptapdownloader.videodownloader.tapfree.BaseActivity;
import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.adapter.HotAdapter;
import com.video.taptapdownloader.videodownloader.tapfree.adapter.LianxiangAdapter;
import com.video.taptapdownloader.videodownloader.tapfree.adapter.SearchAdapter;
import com.video.taptapdownloader.videodownloader.tapfree.adapter.TuijianAdapter;
import com.video.taptapdownloader.videodownloader.tapfree.ads.Inflate_ADS;
import com.video.taptapdownloader.videodownloader.tapfree.base.BaseApp;
import com.video.taptapdownloader.videodownloader.tapfree.base.BaseFragment;
import com.video.taptapdownloader.videodownloader.tapfree.base.Constants;
import com.video.taptapdownloader.videodownloader.tapfree.base.CustomSettings;
import com.video.taptapdownloader.videodownloader.tapfree.contract.TabContract;
import com.video.taptapdownloader.videodownloader.tapfree.emptysdk.SdkUtils;
import com.video.taptapdownloader.videodownloader.tapfree.entity.DetectedVideoInfo;
import com.video.taptapdownloader.videodownloader.tapfree.entity.TuijianInfo;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.HistoryEneity;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.SearchEntity;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.SearchEntityDao;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.TabEntity;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.VideoInfo;
import com.video.taptapdownloader.videodownloader.tapfree.event.NewVideoItemDetectedEvent;
import com.video.taptapdownloader.videodownloader.tapfree.event.SavePassEvent;
import com.video.taptapdownloader.videodownloader.tapfree.event.YinqinChangeEvent;
import com.video.taptapdownloader.videodownloader.tapfree.impl.TabPresenter;
import com.video.taptapdownloader.videodownloader.tapfree.sniffer.VideoSniffer;
import com.video.taptapdownloader.videodownloader.tapfree.ui.popup.DownloadListPopup;
import com.video.taptapdownloader.videodownloader.tapfree.ui.popup.DownloadListPopup2;
import com.video.taptapdownloader.videodownloader.tapfree.ui.popup.MenuPopup;
import com.video.taptapdownloader.videodownloader.tapfree.ui.popup.NoVideoPopup;
import com.video.taptapdownloader.videodownloader.tapfree.ui.popup.RatePopup;
import com.video.taptapdownloader.videodownloader.tapfree.ui.popup.TopYinqinPopup;
import com.video.taptapdownloader.videodownloader.tapfree.ui.popup.YoutubePopup;
import com.video.taptapdownloader.videodownloader.tapfree.utils.CommonUtils;
import com.video.taptapdownloader.videodownloader.tapfree.utils.GooglePlayUtil;
import com.video.taptapdownloader.videodownloader.tapfree.utils.LRULinkedHashMap;
import com.video.taptapdownloader.videodownloader.tapfree.utils.PreData;
import com.video.taptapdownloader.videodownloader.tapfree.utils.StatusBarUtils;
import com.video.taptapdownloader.videodownloader.tapfree.utils.ToastUtil;
import com.video.taptapdownloader.videodownloader.tapfree.utils.UrlUtils;
import com.video.taptapdownloader.videodownloader.tapfree.view.CircleCardView;
import com.video.taptapdownloader.videodownloader.tapfree.view.MaskView;
import com.video.taptapdownloader.videodownloader.tapfree.view.MovableFloatingActionButton;
import com.video.taptapdownloader.videodownloader.tapfree.view.ShineView;
import com.video.taptapdownloader.videodownloader.tapfree.view.SmartRefreshWebLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TabFragment extends BaseFragment<TabPresenter> implements TabContract.View, View.OnClickListener {
    /**
     * Bundle keys for the values newInstance stores and onCreate reads back, so a recreated
     * fragment keeps its title, URL and ad flag.
     */
    private static final String ARG_NATIVE = "ARG_NATIVE";
    private static final String ARG_TAG = "ARG_TAG";
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_URI = "ARG_URI";
    /**
     * Containers for native ads. They are filled in initView when autoShowNative is set, by
     * refreshNative, and each time the tab is unhidden.
     */
    FrameLayout ads1;
    FrameLayout ads2;
    /**
     * Reused for every fly-to-download animation. addDownload creates it on first use and hands it
     * to the presenter with start and end coordinates.
     */
    private AnimatorSet animatorSet;
    /**
     * Read from ARG_NATIVE. It only decides whether initView requests native ads on first
     * creation.
     */
    private boolean autoShowNative;
    CircleCardView cardView;
    CoordinatorLayout clView;
    /**
     * The page URL last seen in onLoadResource. When it changes, the found videos are dropped, so
     * each page starts with an empty list. The download button also reads it to decide whether to
     * show the tip popup instead of a download list.
     */
    private String currentPage;
    /**
     * The first popup lists the videos of a single map entry. The second receives the whole map
     * when there is more than one entry.
     */
    private DownloadListPopup downloadListPopup;
    private DownloadListPopup2 downloadListPopup2;
    /**
     * The pulse animation on the download button. It is built once on the first detection and
     * restarted for each later one.
     */
    private AnimatorSet foundVideoAnimatorset;
    /**
     * historyAdapter and lianxiangAdapter share a class but hold different lists. One holds stored
     * history. The other holds suggestions that the presenter returns as the user types.
     */
    private LianxiangAdapter historyAdapter;
    private HotAdapter hotAdapter;
    // Counted on the WebView's request thread, read and reset on the main thread.
    private final AtomicInteger interceptAdCount = new AtomicInteger();
    private LianxiangAdapter lianxiangAdapter;
    AgentWeb mAgentWeb;
    ImageView mBack;
    AppBarLayout mBarView;
    MovableFloatingActionButton mDownloadStatus;
    EditText mEtView;
    ImageView mFenye;
    ConstraintLayout mHisBg;
    ImageView mHome;
    TextView mInputView;
    ImageView mIvAni;
    ImageView mIvAnquan;
    ImageView mIvDownload;
    ImageView mIvRefresh;
    ImageView mIvserch;
    ImageView mIvyinqin;
    FrameLayout mJiaochengView;
    ConstraintLayout mMaskGroup;
    MaskView mMaskView;
    View mRedView;
    RecyclerView mRvHis;
    RecyclerView mRvLianxiang;
    RecyclerView mRvSearch;
    View mTouchView;
    ImageView mYinqin;
    private MenuPopup menuPopup;
    MotionLayout motionView;
    RecyclerView rvHomeBookmarkList;
    RecyclerView rvHot;
    RecyclerView rvSearchBookmarkList;
    private SearchAdapter searchAdapter;
    ShineView shineView;
    private SmartRefreshWebLayout smartRefreshWebLayout;
    private TopYinqinPopup topYinqinPopup;
    private TuijianAdapter tuijianAdapter;
    private TuijianAdapter tuijianAdapter2;
    /**
     * Started in initEvent with the queue and the map below, and stopped in onDestroy.
     */
    private VideoSniffer videoSniffer;
    View viewBar;
    private WebView webView;
    private YoutubePopup youtubePopup;
    /**
     * The WebView thread produces into this queue in onLoadResource and VideoSniffer consumes it.
     * A blocking queue lets the two sides run on different threads. Each item carries the resource
     * URL, the page URL and the page title.
     */
    private LinkedBlockingQueue<DetectedVideoInfo> detectedTaskUrlQueue = new LinkedBlockingQueue<>();
    /**
     * Filled by VideoSniffer and cleared here whenever the page changes or the tab goes home. Its
     * size picks the download-button colour and which popup opens: none, one list, or all lists.
     */
    private LRULinkedHashMap<String, List<VideoInfo>> foundVideoInfoMap = new LRULinkedHashMap<>();
    /**
     * True while the home screen is shown. searchData sets it false before loading. goHome returns
     * early while it is true and sets it back otherwise. onBackPressed and refrashYinqinUI also
     * branch on it.
     */
    private boolean isHome = true;
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        // The favicon is stored on the tab, shown through MainActivity, and saved by the presenter
        // under the tab's current URL.
        @Override
        public void onReceivedIcon(WebView webView, Bitmap icon) {
            super.onReceivedIcon(webView, icon);
            TabFragment.this.tabEntity.setIcon(icon);
            ((MainActivity) TabFragment.this.requireActivity()).updateTabInfo(TabFragment.this.tabEntity);
            TabFragment.this.mPresenter.saveFavion(TabFragment.this.tabEntity.getUrl(), icon);
        }

        // The title is copied into the tab and the address text. The visit goes into history only
        // when the title is non-empty and the URL is not blank, so home loads and untitled pages
        // are not recorded.
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            TabFragment.this.tabEntity.setTitle(title);
            TabFragment.this.mInputView.setText(title);
            ((MainActivity) TabFragment.this.requireActivity()).updateTabInfo(TabFragment.this.tabEntity);
            if (!TextUtils.isEmpty(TabFragment.this.tabEntity.getTitle()) && !UrlUtils.isBlankUrl(TabFragment.this.tabEntity.getUrl())) {
                TabFragment.this.mPresenter.addHistoryData(TabFragment.this.tabEntity);
                Log.d("jfy5", view.getUrl() + "onProgressChanged progressInPercent=" + TabFragment.this.tabEntity.getTitle());
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress reaches 100 once per load. The toast takes the count and resets it in one
            // step, so the next page starts from zero blocked requests.
            if (newProgress == 100 && TabFragment.this.interceptAdCount.get() > 0) {
                ToastUtil.showToast(TabFragment.this.getString(R.string.intercept_ad, TabFragment.this.interceptAdCount.getAndSet(0)));
            }
        }
    };
    private WebViewClient mWebViewClient = new WebViewClient() {
        // A page load start either resets the tab to home for an empty or about:blank URL, or
        // shows the URL and the security icon. The EditText is only overwritten while hidden, so
        // text the user is typing survives a navigation. The URL is stored on the tab in both
        // cases.
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
            // The tip is shown at most once: YOUTUBE_TIP defaults to true and is cleared before
            // the popup opens. It is also skipped when the first-info media type is 2, and it only
            // fires for URLs containing the host string checked here.
            if (PreData.getDB(TabFragment.this.requireContext(), "YOUTUBE_TIP", true) && BaseApp.getInstance().getFirstInfo().getMedia_type() != 2 && url.contains("youtube.com")) {
                PreData.putDB(TabFragment.this.requireContext(), "YOUTUBE_TIP", false);
                // The popup is created lazily and shared with the download-button path. Its
                // loadUrl callback navigates through itemClick.
                if (TabFragment.this.youtubePopup == null) {
                    TabFragment.this.youtubePopup = new YoutubePopup(TabFragment.this.requireContext());
                    TabFragment.this.youtubePopup.setClickListener(new YoutubePopup.ClickListener() {
                        @Override
                        public final void loadUrl(String url) {
                            TabFragment.this.itemClick(url);
                        }
                    });
                }
                TabFragment.this.youtubePopup.showPopupWindow();
            }
            // For a blank load, goHome clears tabEntity's URL. The final setUrl then stores the
            // raw value, so loading "about:blank" leaves the tab URL as "about:blank" rather than
            // "".
            if (TextUtils.isEmpty(url) || TextUtils.equals(url, "about:blank")) {
                TabFragment.this.mIvAnquan.setVisibility(View.INVISIBLE);
                if (TabFragment.this.mEtView.getVisibility() != View.VISIBLE) {
                    TabFragment.this.mEtView.setText("");
                }
                TabFragment.this.mInputView.setText(R.string.search_hint);
                TabFragment.this.goHome();
                TabFragment.this.tabEntity.setTitle("");
            } else {
                if (TabFragment.this.mEtView.getVisibility() != View.VISIBLE) {
                    TabFragment.this.mEtView.setText(url);
                }
                TabFragment.this.mInputView.setText(url);
                TabFragment.this.mIvAnquan.setVisibility(View.VISIBLE);
            }
            TabFragment.this.tabEntity.setUrl(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (TextUtils.isEmpty(url) || TextUtils.equals(url, "about:blank")) {
                Log.e("jfy", "onPageFinished ====" + url);
                view.clearHistory();
                if (TabFragment.this.mEtView.getVisibility() != View.VISIBLE) {
                    TabFragment.this.mEtView.setText("");
                }
                TabFragment.this.mInputView.setText(R.string.search_hint);
                TabFragment.this.goHome();
                return;
            }
            if (TabFragment.this.mEtView.getVisibility() != View.VISIBLE) {
                TabFragment.this.mEtView.setText(url);
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            String pageUrl = view.getUrl();
            String pageTitle = view.getTitle();
            TabFragment.this.tabEntity.setUrl(pageUrl);
            Log.d("jfyaaaa", pageUrl + "====s:===" + url);
            if (!TextUtils.equals(pageUrl, TabFragment.this.currentPage)) {
                TabFragment.this.currentPage = pageUrl;
                TabFragment.this.foundVideoInfoMap.clear();
                TabFragment.this.refreshDownload(null);
            }
            if (url.contains("m3u8") || url.contains("mp4") || url.contains("video")) {
                if ((url.contains("webp") && url.contains("video")) || url.endsWith(".ts") || url.endsWith(".jpg")) {
                    return;
                }
                // add on this unbounded queue does not block, so the loading thread never waits
                // for the sniffer.
                LinkedBlockingQueue<DetectedVideoInfo> queue = new WeakReference<>(TabFragment.this.detectedTaskUrlQueue).get();
                if (queue != null) {
                    queue.add(new DetectedVideoInfo(url, pageUrl, pageTitle));
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // URLs starting with "intent" are consumed: returning true stops the WebView from
            // loading them. Everything else gets the library's default handling. The request
            // overload below applies the same rule.
            if (url.startsWith("intent")) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            if (request.getUrl().toString().startsWith("intent")) {
                return true;
            }
            return super.shouldOverrideUrlLoading(webView, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (TabFragment.this.getLifecycleActivity() != null && PreData.getDB(TabFragment.this.requireActivity(), "AD_BLOCK", true) && (url.contains("ad") || url.contains("banner") || url.contains("pop"))) {
                if (((MainActivity) TabFragment.this.requireActivity()).isUrlAd(url)) {
                    TabFragment.this.interceptAdCount.incrementAndGet();
                    return new WebResourceResponse("text/javascript", "UTF-8", null);
                }
                return super.shouldInterceptRequest(view, url);
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
            // This overload follows the same rules as the string overload. A blocked request gets
            // a response with no MIME type, encoding or body.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && TabFragment.this.getLifecycleActivity() != null) {
                String url = request.getUrl().toString();
                if (PreData.getDB(TabFragment.this.requireActivity(), "AD_BLOCK", true) && (url.contains("ad") || url.contains("banner") || url.contains("pop"))) {
                    if (((MainActivity) TabFragment.this.requireActivity()).isUrlAd(url)) {
                        TabFragment.this.interceptAdCount.incrementAndGet();
                        return new WebResourceResponse(null, null, null);
                    }
                    return super.shouldInterceptRequest(webView, request);
                }
                return super.shouldInterceptRequest(webView, request);
            }
            return super.shouldInterceptRequest(webView, request);
        }
    };
    /**
     * The tab's model: URL, title and icon. It is passed to MainActivity whenever any of them
     * changes. newInstance seeds it through onCreate.
     */
    private TabEntity tabEntity = new TabEntity();

    /**
     * Builds a tab from its initial title, URL and ad flag. The values travel in the fragment
     * arguments, so a fragment that is not created this way has no arguments for onCreate to read.
     */
    public static TabFragment newInstance(String title, String uri, boolean autoShowNative) {
        TabFragment fragment = new TabFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_TITLE, title);
        bundle.putString(ARG_URI, uri);
        bundle.putBoolean(ARG_NATIVE, autoShowNative);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.tabEntity.setTitle(getArguments().getString(ARG_TITLE));
        this.tabEntity.setUrl(getArguments().getString(ARG_URI));
        this.autoShowNative = getArguments().getBoolean(ARG_NATIVE);
        EventBus.getDefault().register(this);
    }

    @Override
    public void fragmentInject() {
        this.mPresenter = new TabPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tab;
    }

    @Override
    public void initView(View view) {
        findid(view);
        if (!PreData.getDB(requireContext(), "IS_YINDAO2", false)) {
            this.mJiaochengView.setVisibility(View.VISIBLE);
        }
        if (this.autoShowNative) {
            AppManage.getInstance(getLifecycleActivity()).nativeAd(this.ads1, new nativ_Listner() {
                @Override
                public void inflate_admob(NativeAd nativeAd) {
                    new Inflate_ADS(TabFragment.this.getLifecycleActivity()).inflate_NATIV_ADMOB(nativeAd, TabFragment.this.ads1);
                }
            });
            AppManage.getInstance(getLifecycleActivity()).nativeAd(this.ads2, new nativ_Listner() {
                @Override
                public void inflate_admob(NativeAd nativeAd) {
                    new Inflate_ADS(TabFragment.this.getLifecycleActivity()).inflate_NATIV_ADMOB(nativeAd, TabFragment.this.ads2);
                }
            });
        }
        CommonUtils.setViewStatusHeight(getContext(), this.viewBar);
        // The home bookmark grid has four columns and the search-panel grid has five.
        this.rvHomeBookmarkList.setLayoutManager(new GridLayoutManager(requireContext(), 4));
        this.rvSearchBookmarkList.setLayoutManager(new GridLayoutManager(requireContext(), 5));
        this.mRvSearch.setLayoutManager(new LinearLayoutManager(requireActivity()));
        this.mRvHis.setLayoutManager(new LinearLayoutManager(requireActivity()));
        this.mRvLianxiang.setLayoutManager(new LinearLayoutManager(requireActivity()));
        this.rvHot.setLayoutManager(new LinearLayoutManager(requireActivity()));
        // Two fixed bookmark lists, one per grid. The home list has six entries and the search
        // list five, each with its own icon. Every entry has isAd false, so the click handlers
        // send all of them to itemClick.
        ArrayList<TuijianInfo> bookmarkData = new ArrayList<>();
        bookmarkData.add(new TuijianInfo(getString(R.string.tuijian_fb), R.drawable.jn, "https://m.facebook.com", false));
        bookmarkData.add(new TuijianInfo(getString(R.string.tuijian_ins), R.drawable.jo, "https://www.instagram.com", false));
        bookmarkData.add(new TuijianInfo(getString(R.string.tuijian_dai), R.drawable.jm, "https://www.dailymotion.com", false));
        bookmarkData.add(new TuijianInfo(getString(R.string.tuijian_twitter), R.drawable.jq, "https://mobile.twitter.com", false));
        bookmarkData.add(new TuijianInfo(getString(R.string.tuijian_vimeo), R.drawable.jr, "https://vimeo.com/watch", false));
        bookmarkData.add(new TuijianInfo(getString(R.string.tuijian_tumble), R.drawable.jp, "https://www.tumblr.com/", false));
        ArrayList<TuijianInfo> bookmarkData2 = new ArrayList<>();
        bookmarkData2.add(new TuijianInfo(getString(R.string.tuijian_fb), R.drawable.ji, "https://m.facebook.com", false));
        bookmarkData2.add(new TuijianInfo(getString(R.string.tuijian_ins), R.drawable.jj, "https://www.instagram.com", false));
        bookmarkData2.add(new TuijianInfo(getString(R.string.tuijian_dai), R.drawable.jh, "https://www.dailymotion.com", false));
        bookmarkData2.add(new TuijianInfo(getString(R.string.tuijian_twitter), R.drawable.jk, "https://mobile.twitter.com", false));
        bookmarkData2.add(new TuijianInfo(getString(R.string.tuijian_vimeo), R.drawable.jl, "https://vimeo.com/watch", false));
        this.tuijianAdapter = new TuijianAdapter(R.layout.item_home_bookmark, bookmarkData);
        this.tuijianAdapter2 = new TuijianAdapter(R.layout.item_search_bookmark, bookmarkData2);
        // The other lists start empty. The presenter fills them later through the show*Data
        // callbacks.
        this.searchAdapter = new SearchAdapter(R.layout.item_hot_search, null);
        this.lianxiangAdapter = new LianxiangAdapter(R.layout.item_history_bookmark, null);
        this.historyAdapter = new LianxiangAdapter(R.layout.item_history_bookmark, null);
        this.hotAdapter = new HotAdapter(R.layout.item_hot_search, null);
        this.rvHomeBookmarkList.setAdapter(this.tuijianAdapter);
        this.rvSearchBookmarkList.setAdapter(this.tuijianAdapter2);
        this.rvHot.setAdapter(this.hotAdapter);
        this.mRvHis.setAdapter(this.historyAdapter);
        this.mRvSearch.setAdapter(this.searchAdapter);
        this.mRvLianxiang.setAdapter(this.lianxiangAdapter);
        // The web area stays hidden on the home screen. searchData, itemClick and the motion
        // transition show it again.
        this.clView.setVisibility(View.INVISIBLE);
        this.smartRefreshWebLayout = new SmartRefreshWebLayout(requireActivity());
        this.webView = this.smartRefreshWebLayout.getWebView();
        // The scrolling behavior lets the page scroll together with the app bar collapse.
        CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        this.mAgentWeb = AgentWeb.with(this).setAgentWebParent(this.clView, 1, layoutParams).useDefaultIndicator().setWebLayout(this.smartRefreshWebLayout).setWebChromeClient(this.mWebChromeClient).setWebViewClient(this.mWebViewClient).setAgentWebWebSettings(new CustomSettings(requireActivity())).setSecurityType(AgentWeb.SecurityType.STRICT_CHECK).interceptUnkownUrl().createAgentWeb().ready().go(this.tabEntity.getUrl());
        // The page frame stays hidden until a search or a link is loaded.
        this.clView.getChildAt(1).setVisibility(View.INVISIBLE);
        if (UrlUtils.isBlankUrl(this.tabEntity.getUrl())) {
            this.mDownloadStatus.setVisibility(View.INVISIBLE);
        }
        // The engine icon follows the saved YINQIN_TYPE, with YINQIN_GOOGLE as the default.
        refrashYinqinUI(PreData.getDB(requireActivity(), "YINQIN_TYPE", Constants.YINQIN_GOOGLE));
    }

    /**
     * Binds views by resource id and makes this fragment the click listener for each id that
     * onClick switches on. A few clickable ids are not kept as fields because only their clicks
     * are needed.
     */
    public void findid(View view) {
        this.cardView = view.findViewById(R.id.cw);
        this.clView = view.findViewById(R.id.di);
        this.mBack = view.findViewById(R.id.f8if);
        this.mBarView = view.findViewById(R.id.c8);
        this.mDownloadStatus = view.findViewById(R.id.iv);
        this.mEtView = view.findViewById(R.id.f4);
        this.mFenye = view.findViewById(R.id.iu);
        this.mHisBg = view.findViewById(R.id.dc);
        this.mHome = view.findViewById(R.id.ix);
        this.mInputView = view.findViewById(R.id.rq);
        this.mIvAni = view.findViewById(R.id.id);
        this.mIvAnquan = view.findViewById(R.id.ie);
        this.mIvDownload = view.findViewById(R.id.ir);
        this.mIvRefresh = view.findViewById(R.id.j7);
        this.mIvserch = view.findViewById(R.id.j8);
        this.mIvyinqin = view.findViewById(R.id.j9);
        this.mJiaochengView = view.findViewById(R.id.h9);
        this.mMaskGroup = view.findViewById(R.id.de);
        this.mMaskView = view.findViewById(R.id.ki);
        this.ads1 = view.findViewById(R.id.ads1);
        this.ads2 = view.findViewById(R.id.ads2);
        this.mRedView = view.findViewById(R.id.s8);
        this.mRvHis = view.findViewById(R.id.n8);
        this.mRvLianxiang = view.findViewById(R.id.n_);
        this.mRvSearch = view.findViewById(R.id.nb);
        this.mTouchView = view.findViewById(R.id.s_);
        this.mYinqin = view.findViewById(R.id.jj);
        this.motionView = view.findViewById(R.id.kf);
        this.rvHot = view.findViewById(R.id.n9);
        this.rvHomeBookmarkList = view.findViewById(R.id.nd);
        this.rvSearchBookmarkList = view.findViewById(R.id.ne);
        this.shineView = view.findViewById(R.id.o4);
        this.viewBar = view.findViewById(R.id.s1);
        view.findViewById(R.id.jj).setOnClickListener(this);
        view.findViewById(R.id.j9).setOnClickListener(this);
        view.findViewById(R.id.rq).setOnClickListener(this);
        view.findViewById(R.id.j7).setOnClickListener(this);
        view.findViewById(R.id.j8).setOnClickListener(this);
        view.findViewById(R.id.f8if).setOnClickListener(this);
        view.findViewById(R.id.ix).setOnClickListener(this);
        view.findViewById(R.id.io).setOnClickListener(this);
        view.findViewById(R.id.ir).setOnClickListener(this);
        view.findViewById(R.id.iu).setOnClickListener(this);
        view.findViewById(R.id.iv).setOnClickListener(this);
        view.findViewById(R.id.h9).setOnClickListener(this);
        view.findViewById(R.id.qp).setOnClickListener(this);
        view.findViewById(R.id.qq).setOnClickListener(this);
    }

    @Override
    public void initEvent() {
        this.videoSniffer = new VideoSniffer(this.detectedTaskUrlQueue, this.foundVideoInfoMap, 3, 1);
        this.videoSniffer.startSniffer();
        this.downloadListPopup = new DownloadListPopup(requireContext());
        this.downloadListPopup2 = new DownloadListPopup2(requireContext());
        this.menuPopup = new MenuPopup(requireContext());
        this.searchAdapter.setNewInstance(BaseApp.getInstance().getDaoSession().getSearchEntityDao().queryBuilder().orderDesc(SearchEntityDao.Properties.Id).list());
        // A tab opened with a real URL is put into page mode through itemClick. The call is posted
        // with a 100 ms delay, so it runs after this setup pass returns. itemClick sets the
        // transition, isHome and the button state, which the initial AgentWeb go() does not.
        if (!TextUtils.isEmpty(this.tabEntity.getUrl()) && !TextUtils.equals(this.tabEntity.getUrl(), "about:blank")) {
            this.motionView.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    TabFragment.this.itemClick(TabFragment.this.tabEntity.getUrl());
                }
            }, 100L);
        }
        // The presenter results come back through showHotData and showHistoryData.
        refreshFenyeCount(((MainActivity) requireActivity()).getTabCount());
        this.mPresenter.getHotData();
        this.mPresenter.getHistoryData();
    }

    @Override
    public void initListener() {
        this.mEtView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                return TabFragment.this.onSearchEditorAction(textView, actionId, keyEvent);
            }
        });
        this.mEtView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Suggestions are requested only while the history panel is visible, which means
                // the user is editing the address. Programmatic setText calls made while the panel
                // is hidden trigger no query.
                if (TabFragment.this.mHisBg.getVisibility() == View.VISIBLE) {
                    TabFragment.this.mPresenter.getLianXiangData(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        this.mEtView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                TabFragment.this.onSearchFocusChange(view, hasFocus);
            }
        });
        this.lianxiangAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public final void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The navigation runs inside callbackCall after the interstitial step. The position
                // is read at that point, so the adapter's list must not change in between. The
                // same holds for every list below.
                AppManage.getInstance(TabFragment.this.getLifecycleActivity()).show_INTERSTIAL(TabFragment.this.getLifecycleActivity(), new AppManage.MyCallback() {
                    @Override
                    public void callbackCall() {
                        TabFragment.this.itemClick(TabFragment.this.lianxiangAdapter.getItem(position).getUrl());
                    }
                });
            }
        });
        this.historyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public final void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AppManage.getInstance(TabFragment.this.getLifecycleActivity()).show_INTERSTIAL(TabFragment.this.getLifecycleActivity(), new AppManage.MyCallback() {
                    @Override
                    public void callbackCall() {
                        TabFragment.this.itemClick(TabFragment.this.historyAdapter.getItem(position).getUrl());
                    }
                });
            }
        });
        this.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TabFragment.this.onCardClick(view);
            }
        });
        this.mHisBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TabFragment.this.onHistoryBackgroundClick(view);
            }
        });
        // The touch layer hides the keyboard and drops suggestions on each press.
        this.mTouchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                return TabFragment.this.onTouchViewTouch(view, motionEvent);
            }
        });
        // When a transition settles on state p1 while no page is loaded, the web area is shown and
        // the address field is focused. In this way a tap on the card (onCardClick moves to p1)
        // ends in an editable search box. The same end state does nothing when a page is shown.
        this.motionView.addTransitionListener(new MotionLayout.TransitionListener() {
            @Override
            public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {
            }

            @Override
            public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {
            }

            @Override
            public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
                Log.e("jfy", "av====" + motionLayout.getEndState());
                if (currentId == R.id.p1 && motionLayout.getEndState() == R.id.p1 && (TextUtils.isEmpty(TabFragment.this.mAgentWeb.getWebCreator().getWebView().getUrl()) || TextUtils.equals(TabFragment.this.mAgentWeb.getWebCreator().getWebView().getUrl(), "about:blank"))) {
                    Log.e("jfy", "v====" + currentId);
                    TabFragment.this.clView.setVisibility(View.VISIBLE);
                    try {
                        TabFragment.this.mEtView.setVisibility(View.VISIBLE);
                        TabFragment.this.mEtView.setFocusable(true);
                        TabFragment.this.mEtView.setFocusableInTouchMode(true);
                        TabFragment.this.mEtView.requestFocus();
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {
                Log.e("jfy", "TtmlNode.TAG_TT");
            }
        });
        // Pull-to-refresh reloads the current page.
        this.smartRefreshWebLayout.getLayout().setOnRefreshListener(new OnRefreshListener() {
            @Override
            public final void onRefresh(RefreshLayout refreshLayout) {
                TabFragment.this.onWebRefresh(refreshLayout);
            }
        });
        this.tuijianAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public final void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AppManage.getInstance(TabFragment.this.getLifecycleActivity()).show_INTERSTIAL(TabFragment.this.getLifecycleActivity(), new AppManage.MyCallback() {
                    @Override
                    public void callbackCall() {
                        // A click event is logged with the bookmark name before navigating. An
                        // entry flagged isAd would open the store page for its URL instead of
                        // loading it.
                        SdkUtils.track("socaimedia_click", TabFragment.this.tuijianAdapter.getItem(position).getName());
                        if (TabFragment.this.tuijianAdapter.getItem(position).isAd()) {
                            GooglePlayUtil.openPlayStore(BaseApp.getInstance(), TabFragment.this.tuijianAdapter.getItem(position).getUrl());
                        } else {
                            TabFragment.this.itemClick(TabFragment.this.tuijianAdapter.getItem(position).getUrl());
                        }
                    }
                });
            }
        });
        this.tuijianAdapter2.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public final void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AppManage.getInstance(TabFragment.this.getLifecycleActivity()).show_INTERSTIAL(TabFragment.this.getLifecycleActivity(), new AppManage.MyCallback() {
                    @Override
                    public void callbackCall() {
                        SdkUtils.track("socaimedia_click", TabFragment.this.tuijianAdapter2.getItem(position).getName());
                        TabFragment.this.itemClick(TabFragment.this.tuijianAdapter2.getItem(position).getUrl());
                    }
                });
            }
        });
        this.searchAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public final void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AppManage.getInstance(TabFragment.this.getLifecycleActivity()).show_INTERSTIAL(TabFragment.this.getLifecycleActivity(), new AppManage.MyCallback() {
                    @Override
                    public void callbackCall() {
                        // A saved search is replayed as text. itemClick puts it into the address
                        // field and searchData decides again whether it is a URL or a query.
                        TabFragment.this.itemClick(TabFragment.this.searchAdapter.getItem(position).getTitle());
                    }
                });
            }
        });
        this.hotAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public final void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AppManage.getInstance(TabFragment.this.getLifecycleActivity()).show_INTERSTIAL(TabFragment.this.getLifecycleActivity(), new AppManage.MyCallback() {
                    @Override
                    public void callbackCall() {
                        // Hot items are plain strings, used as they are.
                        TabFragment.this.itemClick(TabFragment.this.hotAdapter.getItem(position));
                    }
                });
            }
        });
        this.menuPopup.setClickListener(new MenuPopup.ClickListener() {
            @Override
            public void newBiaoqian() {
                ((MainActivity) TabFragment.this.requireActivity()).addBiaoqian(null, null, false);
            }

            @Override
            public void refresh() {
                // A blank tab has nothing to reload, so the request is ignored.
                if (!UrlUtils.isBlankUrl(TabFragment.this.mAgentWeb.getWebCreator().getWebView().getOriginalUrl())) {
                    TabFragment.this.mAgentWeb.getUrlLoader().reload();
                }
            }

            @Override
            public void modeChenge(boolean isPc) {
                // When PC mode is switched on, the agent currently in use is saved under
                // WEB_USER_AGENT first. useAgent runs in both directions and replaces the agent,
                // then reloads.
                if (isPc) {
                    PreData.putDB(TabFragment.this.requireContext(), "WEB_USER_AGENT", TabFragment.this.mAgentWeb.getAgentWebSettings().getWebSettings().getUserAgentString());
                    Log.e("jfypc", "===========pc");
                } else {
                    Log.e("jfypc", "===========nopc===");
                }
                TabFragment.this.useAgent(isPc);
            }

            @Override
            public void share() {
                ((MainActivity) TabFragment.this.requireActivity()).onShare(TabFragment.this.tabEntity.getUrl(), TabFragment.this.tabEntity.getTitle());
            }
        });
        this.downloadListPopup2.setClickListener(new DownloadListPopup2.ClickListener() {
            @Override
            public final void click(List list) {
                TabFragment.this.startAllDownload(list);
            }
        });
        // A chosen video goes to the download service through MainActivity's muDownloadInterface.
        // If the remote call throws, the exception is only printed and addDownload is skipped, so
        // the counter and animation only follow a successful call.
        this.downloadListPopup.setClickListener(new DownloadListPopup.ClickListener() {
            @Override
            public void click(VideoInfo videoResourceInfo) {
                try {
                    ((MainActivity) TabFragment.this.requireActivity()).muDownloadInterface.addDownloadResouse(videoResourceInfo);
                    TabFragment.this.addDownload();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void actionbar() {
                if (PreData.getDB(TabFragment.this.requireActivity(), "IS_ACTION_BAR", false)) {
                    ((BaseActivity) TabFragment.this.requireActivity()).full();
                }
            }
        });
    }

    /**
     * Only the IME search action is consumed. Other actions return false so the EditText keeps its
     * default behaviour.
     */
    public boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchData();
            return true;
        }
        return false;
    }

    /**
     * Losing focus closes search. With a page loaded, the address shows the tab URL again and the
     * page frame returns. With no page, the card comes back, the web area hides and the motion
     * runs from p1 to p0 to the home layout. Gaining focus opens the history panel, hides the page
     * frame and swaps the refresh icon for the search icon.
     */
    public void onSearchFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            this.mIvRefresh.setVisibility(View.VISIBLE);
            this.mIvserch.setVisibility(View.INVISIBLE);
            Log.e("jfy", this.webView.getOriginalUrl() + "=====weburl==" + this.webView.getUrl());
            if (!TextUtils.isEmpty(this.mAgentWeb.getWebCreator().getWebView().getUrl()) && !TextUtils.equals(this.mAgentWeb.getWebCreator().getWebView().getUrl(), "about:blank")) {
                this.mEtView.setText(this.tabEntity.getUrl());
                this.clView.getChildAt(1).setVisibility(View.VISIBLE);
            } else {
                this.cardView.setVisibility(View.VISIBLE);
                this.clView.setVisibility(View.INVISIBLE);
                this.motionView.setTransition(R.id.p1, R.id.p0);
                this.motionView.transitionToEnd();
                StatusBarUtils.setAndroidNativeLightStatusBar(requireActivity(), false);
            }
            this.mHisBg.setVisibility(View.INVISIBLE);
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(this.mEtView, 0);
            imm.hideSoftInputFromWindow(this.mEtView.getWindowToken(), 0);
            return;
        }
        this.mHisBg.setVisibility(View.VISIBLE);
        this.clView.getChildAt(1).setVisibility(View.INVISIBLE);
        this.mIvRefresh.setVisibility(View.INVISIBLE);
        this.mIvserch.setVisibility(View.VISIBLE);
        // The keyboard stays up while searching.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this.mEtView, 0);
    }

    /**
     * A card tap starts the p0 to p1 transition. Once it completes, the transition listener shows
     * and focuses the address field when no page is loaded.
     */
    public void onCardClick(View v) {
        this.motionView.setTransition(R.id.p0, R.id.p1);
        this.motionView.transitionToEnd();
        this.mHisBg.setVisibility(View.VISIBLE);
        StatusBarUtils.setAndroidNativeLightStatusBar(requireActivity(), true);
    }

    /**
     * Tapping outside the lists closes the panel. Clearing focus also runs
     * onSearchFocusChange(false).
     */
    public void onHistoryBackgroundClick(View v) {
        this.mHisBg.setVisibility(View.INVISIBLE);
        this.mEtView.clearFocus();
        this.mEtView.setVisibility(View.INVISIBLE);
    }

    public boolean onTouchViewTouch(View v, MotionEvent event) {
        // Returning false lets the touch still reach the views below. Any touch drops the
        // suggestion list.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (requireActivity().getCurrentFocus() != null && requireActivity().getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(requireActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            this.lianxiangAdapter.setNewInstance(null);
            return false;
        }
        return false;
    }

    /**
     * The spinner stops after a fixed 2000 ms, whether or not the reload has finished, and it also
     * stops when there was nothing to reload.
     */
    public void onWebRefresh(RefreshLayout refreshLayout) {
        if (!UrlUtils.isBlankUrl(this.mAgentWeb.getWebCreator().getWebView().getOriginalUrl())) {
            this.mAgentWeb.getUrlLoader().reload();
        }
        this.smartRefreshWebLayout.getLayout().postDelayed(new Runnable() {
            @Override
            public final void run() {
                TabFragment.this.smartRefreshWebLayout.getLayout().finishRefresh();
            }
        }, 2000L);
    }

    /**
     * Queues every video in the list through the download service. addDownload runs only if the
     * call did not throw.
     */
    public void startAllDownload(List videoInfos) {
        try {
            ((MainActivity) requireActivity()).muDownloadInterface.startAllDownload(videoInfos);
            addDownload();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * RATINGTAB counts downloads, one per call. Then the fly animation runs between button
     * centres. Each point is a view's window position plus half its size, minus half of mIvAni's
     * size. For example, mDownloadStatus at x=900 and 120 wide with mIvAni 40 wide starts at
     * 900+60-20=940. The red dot and NEW_DOWNLOAD mark the new download for refreshFenyeCount.
     */
    private void addDownload() {
        int num = PreData.getDB(requireActivity(), "RATINGTAB", 0) + 1;
        PreData.putDB(requireActivity(), "RATINGTAB", num);
        // The second download asks for a rating, unless the user has rated already.
        if (num == 2) {
            RatePopup.ask(requireContext(), this::rateOrFeedback);
        }
        if (this.animatorSet == null) {
            this.animatorSet = new AnimatorSet();
        }
        int[] location1 = new int[2];
        this.mDownloadStatus.getLocationInWindow(location1);
        int[] location2 = new int[2];
        this.mIvDownload.getLocationInWindow(location2);
        this.mPresenter.startAnimator(this.animatorSet, this.mIvAni, (location1[0] + (this.mDownloadStatus.getWidth() / 2)) - (this.mIvAni.getWidth() / 2), (location1[1] + (this.mDownloadStatus.getHeight() / 2)) - (this.mIvAni.getHeight() / 2), (location2[0] + (this.mIvDownload.getWidth() / 2)) - (this.mIvAni.getWidth() / 2), (location2[1] + (this.mIvDownload.getHeight() / 2)) - (this.mIvAni.getHeight() / 2));
        this.mRedView.setVisibility(View.VISIBLE);
        PreData.putDB(requireActivity(), "NEW_DOWNLOAD", true);
    }

    /**
     * 5 stars or more go to rating; 4 or fewer open feedback.
     */
    public void rateOrFeedback(int stars) {
        if (stars >= 5) {
            GooglePlayUtil.rate(requireActivity());
        } else {
            startActivity(new Intent(requireActivity(), FeedbackActivity.class));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.f8if:
                AppManage.getInstance(getLifecycleActivity()).show_INTERSTIAL(getLifecycleActivity(), new AppManage.MyCallback() {
                    @Override
                    public void callbackCall() {
                        // Back walks the WebView history. With none left, loading about:blank
                        // makes the page callbacks return the tab to home.
                        if (!TabFragment.this.mAgentWeb.back()) {
                            TabFragment.this.mAgentWeb.getUrlLoader().loadUrl("about:blank");
                        }
                    }
                });
                return;
            case R.id.h9:
                // The tutorial is opened once and its overlay stays hidden afterwards, because
                // IS_YINDAO2 is also checked in initView and onHiddenChanged.
                PreData.putDB(requireContext(), "IS_YINDAO2", true);
                this.mJiaochengView.setVisibility(View.GONE);
                startActivity(new Intent(requireActivity(), JiaochengActivity.class));
                return;
            case R.id.io:
                this.menuPopup.setData(this.tabEntity.getUrl(), this.tabEntity.getTitle());
                return;
            case R.id.ir:
                AppManage.getInstance(getLifecycleActivity()).show_INTERSTIAL(getLifecycleActivity(), new AppManage.MyCallback() {
                    @Override
                    public void callbackCall() {
                        TabFragment.this.mRedView.setVisibility(View.GONE);
                        TabFragment.this.startActivity(new Intent(TabFragment.this.requireActivity(), DownloadActivity.class));
                    }
                });
                return;
            case R.id.iu:
                AppManage.getInstance(getLifecycleActivity()).show_INTERSTIAL(getLifecycleActivity(), new AppManage.MyCallback() {
                    @Override
                    public void callbackCall() {
                        ((MainActivity) TabFragment.this.requireActivity()).fenyeClick();
                    }
                });
                return;
            case R.id.iv:
                // The download button hides the guide mask first, then picks a popup. A page whose
                // URL contains the checked host gets the tip popup unless the media type is 2. An
                // empty map gives NoVideoPopup. One entry shows that entry's list. Two or more
                // entries send the whole map to the second popup.
                if (this.mMaskGroup.getVisibility() == View.VISIBLE) {
                    this.mMaskGroup.setVisibility(View.GONE);
                }
                String pageUrl = this.currentPage;
                if (pageUrl != null && pageUrl.contains("youtube.com") && BaseApp.getInstance().getFirstInfo().getMedia_type() != 2) {
                    if (this.youtubePopup == null) {
                        this.youtubePopup = new YoutubePopup(requireContext());
                        this.youtubePopup.setClickListener(new YoutubePopup.ClickListener() {
                            @Override
                            public final void loadUrl(String url) {
                                TabFragment.this.itemClick(url);
                            }
                        });
                    }
                    this.youtubePopup.showPopupWindow();
                    return;
                }
                if (this.foundVideoInfoMap.size() <= 0) {
                    new NoVideoPopup(requireContext(), this.tabEntity.getUrl()).showPopupWindow();
                    return;
                }
                if (this.foundVideoInfoMap.size() == 1) {
                    this.downloadListPopup.setData(this.foundVideoInfoMap.entrySet().iterator().next().getValue());
                    return;
                }
                this.downloadListPopup2.setData(this.foundVideoInfoMap);
                return;
            case R.id.ix:
                AppManage.getInstance(getLifecycleActivity()).show_INTERSTIAL(getLifecycleActivity(), new AppManage.MyCallback() {
                    @Override
                    public void callbackCall() {
                        TabFragment.this.mAgentWeb.getUrlLoader().loadUrl("about:blank");
                    }
                });
                return;
            case R.id.j7:
                if (!UrlUtils.isBlankUrl(this.mAgentWeb.getWebCreator().getWebView().getOriginalUrl())) {
                    this.mAgentWeb.getUrlLoader().reload();
                    return;
                }
                return;
            case R.id.j8:
                searchData();
                return;
            case R.id.j9:
            case R.id.jj:
                // Both engine buttons open one picker, anchored at mYinqin's screen position. The
                // picker is created once, and its choice goes through updateYinqin.
                int[] location = new int[2];
                this.mYinqin.getLocationOnScreen(location);
                if (this.topYinqinPopup == null) {
                    this.topYinqinPopup = new TopYinqinPopup(requireContext());
                    this.topYinqinPopup.setClickListener(new TopYinqinPopup.ClickListener() {
                        @Override
                        public final void refreshType(int type) {
                            TabFragment.this.updateYinqin(type);
                        }
                    });
                }
                this.topYinqinPopup.showPopupWindow(location[0], location[1]);
                return;
            case R.id.qp:
                this.mPresenter.clearSearchHis();
                return;
            case R.id.qq:
                this.mPresenter.clearHistoryData();
                return;
            case R.id.rq:
                // Tapping the title text reveals and focuses the EditText, which opens the search
                // panel through onSearchFocusChange.
                this.mEtView.setVisibility(View.VISIBLE);
                this.mEtView.setFocusable(true);
                this.mEtView.setFocusableInTouchMode(true);
                this.mEtView.requestFocus();
                return;
            default:
                return;
        }
    }

    /**
     * Always hides the download button. When the tab is already home it stops there and returns
     * false. Otherwise it resets the tab to home: clears URL, title and icon, collapses the web
     * area, runs the p1 to p0 transition, restores icons, empties found videos and reports the
     * cleared tab to MainActivity. It returns true in that case.
     */
    private boolean goHome() {
        Log.e("jfy", "=gohome===" + this.mAgentWeb.getWebCreator().getWebView().getUrl());
        this.mDownloadStatus.setVisibility(View.INVISIBLE);
        if (this.isHome) {
            return false;
        }
        this.mBarView.setExpanded(true);
        this.isHome = true;
        this.tabEntity.setUrl("");
        this.tabEntity.setTitle("");
        this.tabEntity.setIcon(null);
        this.mEtView.setText("");
        this.mInputView.setText(R.string.search_hint);
        this.mIvRefresh.setVisibility(View.VISIBLE);
        this.mIvserch.setVisibility(View.INVISIBLE);
        this.clView.setVisibility(View.INVISIBLE);
        this.motionView.setTransition(R.id.p1, R.id.p0);
        this.motionView.transitionToEnd();
        StatusBarUtils.setAndroidNativeLightStatusBar(requireActivity(), false);
        refrashYinqinUI(PreData.getDB(requireActivity(), "YINQIN_TYPE", Constants.YINQIN_GOOGLE));
        this.mBack.setImageResource(R.drawable.gt);
        this.mHome.setImageResource(R.drawable.h8);
        this.foundVideoInfoMap.clear();
        refreshDownload(null);
        ((MainActivity) requireActivity()).updateTabInfo(this.tabEntity);
        return true;
    }

    /**
     * The text must be set before searchData, which reads the query from mEtView. The transition
     * to p1 and the visible web area put the tab into page layout before loading.
     */
    public void itemClick(String url) {
        this.motionView.setTransition(R.id.p0, R.id.p1);
        this.motionView.transitionToEnd();
        this.clView.setVisibility(View.VISIBLE);
        StatusBarUtils.setAndroidNativeLightStatusBar(requireActivity(), true);
        this.mEtView.setText(url);
        this.mInputView.setText(url);
        searchData();
    }

    /**
     * Requests fresh native ads for both containers, in the same way as initView and
     * onHiddenChanged.
     */
    public void refreshNative() {
        AppManage.getInstance(getLifecycleActivity()).nativeAd(this.ads1, new nativ_Listner() {
            @Override
            public void inflate_admob(NativeAd nativeAd) {
                new Inflate_ADS(TabFragment.this.getLifecycleActivity()).inflate_NATIV_ADMOB(nativeAd, TabFragment.this.ads1);
            }
        });
        AppManage.getInstance(getLifecycleActivity()).nativeAd(this.ads2, new nativ_Listner() {
            @Override
            public void inflate_admob(NativeAd nativeAd) {
                new Inflate_ADS(TabFragment.this.getLifecycleActivity()).inflate_NATIV_ADMOB(nativeAd, TabFragment.this.ads2);
            }
        });
    }

    /**
     * mFenye is null before findid runs, and the method does nothing then. The red dot mirrors
     * NEW_DOWNLOAD, which addDownload sets and only this method reads back. Tab counts 1 to 10
     * each pick an icon. Any other count, such as 0 or 11, leaves the current icon unchanged.
     */
    public void refreshFenyeCount(int count) {
        if (this.mFenye != null) {
            if (PreData.getDB(requireActivity(), "NEW_DOWNLOAD", false)) {
                this.mRedView.setVisibility(View.VISIBLE);
            } else {
                this.mRedView.setVisibility(View.GONE);
            }
            switch (count) {
                case 1:
                    this.mFenye.setImageResource(R.drawable.gx);
                    return;
                case 2:
                    this.mFenye.setImageResource(R.drawable.gz);
                    return;
                case 3:
                    this.mFenye.setImageResource(R.drawable.h0);
                    return;
                case 4:
                    this.mFenye.setImageResource(R.drawable.h1);
                    return;
                case 5:
                    this.mFenye.setImageResource(R.drawable.h2);
                    return;
                case 6:
                    this.mFenye.setImageResource(R.drawable.h3);
                    return;
                case 7:
                    this.mFenye.setImageResource(R.drawable.h4);
                    return;
                case 8:
                    this.mFenye.setImageResource(R.drawable.h5);
                    return;
                case 9:
                    this.mFenye.setImageResource(R.drawable.h6);
                    return;
                case 10:
                    this.mFenye.setImageResource(R.drawable.gy);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Only the six known engine constants are saved. An unknown type is not stored, but it is
     * still passed to refrashYinqinUI, which also ignores it for the icons.
     */
    public void updateYinqin(int type) {
        switch (type) {
            case Constants.YINQIN_GOOGLE:
                PreData.putDB(getContext(), "YINQIN_TYPE", Constants.YINQIN_GOOGLE);
                break;
            case Constants.YINQIN_BING:
                PreData.putDB(getContext(), "YINQIN_TYPE", Constants.YINQIN_BING);
                break;
            case Constants.YINQIN_DUCKGO:
                PreData.putDB(getContext(), "YINQIN_TYPE", Constants.YINQIN_DUCKGO);
                break;
            case Constants.YINQIN_YAHOO:
                PreData.putDB(getContext(), "YINQIN_TYPE", Constants.YINQIN_YAHOO);
                break;
            case Constants.YINQIN_BAIDU:
                PreData.putDB(getContext(), "YINQIN_TYPE", Constants.YINQIN_BAIDU);
                break;
            case Constants.YINQIN_YOUTUBE:
                PreData.putDB(getContext(), "YINQIN_TYPE", Constants.YINQIN_YOUTUBE);
                break;
        }
        refrashYinqinUI(type);
    }

    private void searchData() {
        String url = this.mEtView.getText().toString().trim();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (TextUtils.equals(url, getString(R.string.we_guan))) {
            PreData.putDB(requireContext(), "MUMA", false);
        } else if (TextUtils.equals(url, getString(R.string.we_kai))) {
            PreData.putDB(requireContext(), "MUMA", true);
        }
        if (Patterns.WEB_URL.matcher(url).matches()) {
            if (!url.startsWith("http")) {
                url = "https://" + url;
            }
        } else {
            this.mPresenter.addSearchData(url);
            url = Uri.encode(url);
            switch (PreData.getDB(requireContext(), "YINQIN_TYPE", Constants.YINQIN_GOOGLE)) {
                case Constants.YINQIN_BING:
                    url = "https://cn.bing.com/search?q=" + url;
                    break;
                case Constants.YINQIN_DUCKGO:
                    url = "https://duckduckgo.com/" + url;
                    break;
                case Constants.YINQIN_YAHOO:
                    url = "https://search.yahoo.com/search?p=" + url;
                    break;
                case Constants.YINQIN_BAIDU:
                    url = "https://m.baidu.com/s?word=" + url;
                    break;
                case Constants.YINQIN_YOUTUBE:
                    url = "https://www.youtube.com/results?search_query=" + url;
                    break;
                default:
                    url = "https://www.google.com/search?q=" + url;
                    break;
            }
        }
        // The UI switches to page mode after the load starts: back and home icons change, the page
        // frame shows, the search panel closes and the download button appears.
        this.tabEntity.setUrl(url);
        this.isHome = false;
        this.mAgentWeb.getWebCreator().getWebView().loadUrl(url);
        this.mBack.setImageResource(R.drawable.gs);
        this.mHome.setImageResource(R.drawable.h7);
        this.clView.getChildAt(1).setVisibility(View.VISIBLE);
        this.mHisBg.setVisibility(View.INVISIBLE);
        this.mEtView.clearFocus();
        this.mEtView.setVisibility(View.INVISIBLE);
        this.mDownloadStatus.setVisibility(View.VISIBLE);
    }

    /**
     * Both engine icons always show the same drawable. An unknown type keeps the previous icons.
     * The security icon follows isHome, not the engine.
     */
    private void refrashYinqinUI(int type) {
        switch (type) {
            case Constants.YINQIN_GOOGLE:
                this.mYinqin.setImageResource(R.drawable.jx);
                this.mIvyinqin.setImageResource(R.drawable.jx);
                break;
            case Constants.YINQIN_BING:
                this.mYinqin.setImageResource(R.drawable.jv);
                this.mIvyinqin.setImageResource(R.drawable.jv);
                break;
            case Constants.YINQIN_DUCKGO:
                this.mYinqin.setImageResource(R.drawable.jw);
                this.mIvyinqin.setImageResource(R.drawable.jw);
                break;
            case Constants.YINQIN_YAHOO:
                this.mYinqin.setImageResource(R.drawable.k0);
                this.mIvyinqin.setImageResource(R.drawable.k0);
                break;
            case Constants.YINQIN_BAIDU:
                this.mYinqin.setImageResource(R.drawable.ju);
                this.mIvyinqin.setImageResource(R.drawable.ju);
                break;
            case Constants.YINQIN_YOUTUBE:
                this.mYinqin.setImageResource(R.drawable.k1);
                this.mIvyinqin.setImageResource(R.drawable.k1);
                break;
        }
        if (!this.isHome) {
            this.mIvAnquan.setVisibility(View.VISIBLE);
        } else {
            this.mIvAnquan.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Back is consumed in this priority: the guide mask, then the search panel, then web history,
     * then a blank load that sends the tab home. It returns false only on the home screen with
     * nothing open, leaving the host to handle back.
     */
    public boolean onBackPressed() {
        if (this.mMaskGroup.getVisibility() == View.VISIBLE) {
            this.mMaskGroup.setVisibility(View.GONE);
            return true;
        } else if (this.mHisBg.getVisibility() == View.VISIBLE) {
            this.mHisBg.setVisibility(View.INVISIBLE);
            this.mEtView.clearFocus();
            this.mEtView.setVisibility(View.INVISIBLE);
            return true;
        } else if (!this.isHome) {
            if (this.mAgentWeb.back()) {
                return true;
            }
            // With no history left, the tab goes home through the blank-page callbacks.
            this.mAgentWeb.getUrlLoader().loadUrl("about:blank");
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            this.mAgentWeb.getWebLifeCycle().onResume();
            Log.e("jfytab", "=====onResume");
        }
    }

    @Override
    public void onPause() {
        if (!isHidden()) {
            this.mAgentWeb.getWebCreator().getWebView().onPause();
            Log.e("jfy", "=====onPause");
        }
        super.onPause();
    }

    /**
     * Gives the page the desktop agent, or the one stored when PC mode was switched on, and
     * reloads a page that is shown.
     */
    private void useAgent(boolean isPc) {
        // A stored value of null makes the WebView fall back to its default agent string.
        this.mAgentWeb.getAgentWebSettings().getWebSettings().setUserAgentString(isPc ? CustomSettings.PC_UA : PreData.getDB(requireContext(), Constants.WEB_USER_AGENT, null));
        if (!UrlUtils.isBlankUrl(this.mAgentWeb.getWebCreator().getWebView().getOriginalUrl())) {
            this.mAgentWeb.getUrlLoader().reload();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            this.mAgentWeb.getWebCreator().getWebView().onPause();
            return;
        }
        this.mAgentWeb.getWebLifeCycle().onResume();
        // PC mode may have been switched in another tab: take the agent the stored mode gives.
        boolean isPc = PreData.getDB(requireContext(), Constants.WEB_PC_MODE, false);
        if (isPc != TextUtils.equals(this.mAgentWeb.getAgentWebSettings().getWebSettings().getUserAgentString(), CustomSettings.PC_UA)) {
            useAgent(isPc);
        }
        AppManage.getInstance(getLifecycleActivity()).nativeAd(this.ads1, new nativ_Listner() {
            @Override
            public void inflate_admob(NativeAd nativeAd) {
                new Inflate_ADS(TabFragment.this.getLifecycleActivity()).inflate_NATIV_ADMOB(nativeAd, TabFragment.this.ads1);
            }
        });
        AppManage.getInstance(getLifecycleActivity()).nativeAd(this.ads2, new nativ_Listner() {
            @Override
            public void inflate_admob(NativeAd nativeAd) {
                new Inflate_ADS(TabFragment.this.getLifecycleActivity()).inflate_NATIV_ADMOB(nativeAd, TabFragment.this.ads2);
            }
        });
        if (!PreData.getDB(requireContext(), "IS_YINDAO2", false)) {
            this.mJiaochengView.setVisibility(View.VISIBLE);
        } else {
            this.mJiaochengView.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshDownload(NewVideoItemDetectedEvent event) {
        if (this.foundVideoInfoMap.size() > 0) {
            if (this.foundVideoAnimatorset == null) {
                this.foundVideoAnimatorset = new AnimatorSet();
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(this.mDownloadStatus, View.SCALE_X, 1.0f, 1.2f, 1.0f, 1.2f, 1.0f);
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(this.mDownloadStatus, View.SCALE_Y, 1.0f, 1.2f, 1.0f, 1.2f, 1.0f);
                ObjectAnimator animator3 = ObjectAnimator.ofFloat(this.mDownloadStatus, View.ROTATION, 0.0f, 20.0f, 0.0f, -20.0f, 0.0f, 20.0f, 0.0f, -20.0f, 0.0f);
                this.foundVideoAnimatorset.playTogether(animator1, animator2, animator3);
                this.foundVideoAnimatorset.setDuration(400L);
            }
            this.foundVideoAnimatorset.start();
            this.shineView.showAnimation(this.mDownloadStatus);
            if (PreData.getDB(requireContext(), "YINDAO_2", true)) {
                PreData.putDB(requireContext(), "YINDAO_2", false);
                this.mMaskGroup.setVisibility(View.VISIBLE);
                // The mask hole is centred on the button: x plus half the width, using integer
                // halves. A button at x=900 that is 120 wide gives 960.
                this.mMaskView.setXY(this.mDownloadStatus.getX() + (this.mDownloadStatus.getWidth() / 2), this.mDownloadStatus.getY() + (this.mDownloadStatus.getHeight() / 2));
            }
            this.mDownloadStatus.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.blue_1)));
            return;
        }
        this.mDownloadStatus.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.color_b2)));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshYinqin(YinqinChangeEvent event) {
        refrashYinqinUI(event.getType());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshSavePAss(SavePassEvent event) {
        this.mAgentWeb.getAgentWebSettings().getWebSettings().setSavePassword(event.isChecked());
        if (!UrlUtils.isBlankUrl(this.mAgentWeb.getWebCreator().getWebView().getOriginalUrl())) {
            this.mAgentWeb.getUrlLoader().reload();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        this.mAgentWeb.getWebLifeCycle().onDestroy();
        if (this.foundVideoAnimatorset != null) {
            this.foundVideoAnimatorset.cancel();
        }
        if (this.videoSniffer != null) {
            this.videoSniffer.stopSniffer();
        }
        super.onDestroy();
    }

    /**
     * A thumbnail of the tab: the page when one is loaded, otherwise the home motion layout. The
     * bitmap size comes from two dimensions. The view is scaled by bitmap width over view width: a
     * 444 px bitmap of a 1080 px view gives about 0.41. Rows beyond the fixed height are cropped.
     * The scroll translation draws the visible part. It returns null if either dimension is zero.
     */
    public Bitmap getTabPreview() {
        View view = this.webView;
        if (TextUtils.isEmpty(this.mAgentWeb.getWebCreator().getWebView().getUrl()) || TextUtils.equals(this.mAgentWeb.getWebCreator().getWebView().getUrl(), "about:blank")) {
            view = this.motionView;
        }
        int width = getResources().getDimensionPixelOffset(R.dimen.dp_148);
        int height = getResources().getDimensionPixelOffset(R.dimen.dp_186);
        if (width > 0 && height > 0) {
            // RGB_565 has no alpha and uses two bytes per pixel.
            Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(out);
            int saveScrollX = view.getScrollX();
            int saveScrollY = view.getScrollY();
            canvas.translate(-saveScrollX, -saveScrollY);
            float factor = (float) width / view.getWidth();
            canvas.scale(factor, factor, saveScrollX, saveScrollY);
            view.draw(canvas);
            // Detaches the bitmap from the canvas before it is returned.
            canvas.setBitmap(null);
            return out;
        }
        return null;
    }

    @Override
    public void showLianxiangData(List<HistoryEneity> list) {
        this.lianxiangAdapter.setNewInstance(list);
    }

    @Override
    public void showHistoryData(List<HistoryEneity> list) {
        this.historyAdapter.setNewInstance(list);
    }

    @Override
    public void showSearChData(List<SearchEntity> list) {
        this.searchAdapter.setNewInstance(list);
    }

    @Override
    public void showHotData(List<String> alldata) {
        this.hotAdapter.setNewInstance(alldata);
    }
}
