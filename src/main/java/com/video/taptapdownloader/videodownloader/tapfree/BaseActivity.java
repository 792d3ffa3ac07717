/*
 * Abstract base for the app's screens. onCreate keeps the screen on, sets the subclass layout, and
 * lays a shared loading overlay over the decor view. It then applies status-bar styling and calls
 * initView and then initEvent. When the IS_ACTION_BAR preference is true, full-screen mode is
 * applied in onCreate and again in every onResume. The class also supplies the BaseView plumbing
 * (toast, context, and Rx lifecycle binding until DESTROY) and a share chooser. A filter shared by
 * all subclasses drops touch-down events that come within 200 ms of the last accepted one, and
 * Back is blocked while the overlay is shown.
 */
package com.video.taptapdownloader.videodownloader.tapfree;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.gyf.immersionbar.ImmersionBar;
import com.trello.rxlifecycle4.LifecycleTransformer;
import com.trello.rxlifecycle4.android.ActivityEvent;
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;
import com.video.taptapdownloader.videodownloader.tapfree.mvp.BasePresenter;
import com.video.taptapdownloader.videodownloader.tapfree.mvp.BaseView;
import com.video.taptapdownloader.videodownloader.tapfree.utils.PreData;
import com.video.taptapdownloader.videodownloader.tapfree.utils.StatusBarUtils;
import com.video.taptapdownloader.videodownloader.tapfree.utils.ToastUtil;
import com.video.taptapdownloader.videodownloader.tapfree.utils.UrlUtils;

public abstract class BaseActivity<T extends BasePresenter> extends RxAppCompatActivity implements BaseView {

    /**
     * Looked up in onCreate, shown or hidden through openAdshow, and read by onBackPressed, which
     * therefore relies on onCreate having run.
     */
    private View adLoadingOpen;
    /**
     * Read by initImmersionBar and setHideVirtualKey during onCreate, so a change must happen
     * before then to affect the first styling.
     */
    public boolean isDark = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(getLayoutId());
        // Inflating into the decor view rather than the content frame places the overlay above the
        // subclass layout; the view with id kb inside it starts hidden.
        LayoutInflater.from(this).inflate(R.layout.a8, (ViewGroup) getWindow().getDecorView());
        adLoadingOpen = findViewById(R.id.kb);
        adLoadingOpen.setVisibility(View.GONE);
        this.savedInstanceState = savedInstanceState;
        if (isImmersionBarEnabled()) {
            initImmersionBar(R.color.transparent);
        }
        // The subclass hooks run after both the layout and the overlay exist, so findViewById
        // works in initView; initEvent always runs second.
        initView();
        initEvent();
        if (PreData.getDB(this, "IS_ACTION_BAR", false)) {
            full();
        }
    }

    public void full() {
        Window window = getWindow();
        setHideVirtualKey(window);
        // The system clears the hide-navigation flag when the user brings the bars back, so this
        // listener reapplies the flags on each visibility change; calling full() again replaces
        // the listener rather than adding another.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {  //SystemUI状态监听
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                setHideVirtualKey(window);
            }
        });
    }

    public void openAdshow(boolean open){
        if(adLoadingOpen!=null){
            adLoadingOpen.setVisibility(open?View.VISIBLE:View.GONE);
        }
    }
    public void setHideVirtualKey(Window window) {
        //保持布局状态
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE;

        //兼容打开Dialog 等View切换底部NAV不消失
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // With sticky immersive, bars the user swipes in hide again by themselves; below
            // KitKat only low-profile dimming is added.
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        // When isDark is true, LIGHT_STATUS_BAR (dark icons) is added; otherwise LAYOUT_STABLE is
        // added instead, so the two are never set together.
        uiOptions = isDark ? uiOptions | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : uiOptions | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        window.getDecorView().setSystemUiVisibility(uiOptions);
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initEvent();

    public void initImmersionBar(int color) {
        ImmersionBar.with(this)
                .statusBarColor(color)
                .init();
        StatusBarUtils.setAndroidNativeLightStatusBar(this, isDark);
    }
    @Override
    public void showLoadingDialog() {
    }

    @Override
    public void hideLoadingDialog() {
    }

    @Override
    public <V> LifecycleTransformer<V> bindLifecycle() {
        // Rx streams composed with this transformer are ended when the activity reaches DESTROY.
        return bindUntilEvent(ActivityEvent.DESTROY);
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.showToast(msg);
    }

    @Override
    public Context getCtx() {
        return this;
    }

    public boolean isImmersionBarEnabled() {
        return true;
    }

    public ViewGroup getRootView() {
        Window window = this.getWindow();
        // Returns the content frame that holds the setContentView layout, not the decor view where
        // the loading overlay lives.
        return window.getDecorView().findViewById(android.R.id.content);
    }

    private Bundle savedInstanceState;
    public void onShare(String url, String message){
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // A non-blank url is appended to message after CRLF. Otherwise message is ignored, and the
        // share_app string is filled with this app's Play Store link built from the package name.
        if(!UrlUtils.isBlankUrl(url)){
            shareIntent.putExtra(Intent.EXTRA_TEXT, message+"\r\n" + url);
        }else {
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app,"https://play.google.com/store/apps/details?id="+getPackageName()));
        }
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
    }
    @Override
    public void onResume() {
        super.onResume();
        if (PreData.getDB(this, "IS_ACTION_BAR", false)) {
            full();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Only ACTION_DOWN is filtered. Returning true without passing it on means no view
        // receives that down event, so no click can start from it.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (isFastDoubleClick()) {
                return true;
            }
        }

        return super.dispatchTouchEvent(motionEvent);
    }
    /**
     * Static, so the 200 ms window is shared across every activity derived from this class.
     */
    private static long lastClickTime;

    public static boolean isFastDoubleClick() {
        long currentTime = System.currentTimeMillis();
        long timeInterval = currentTime - lastClickTime;
        // Example: downs at 1 000 and 1 150 ms give an interval of 150, which is rejected, and the
        // base stays 1 000. A third down at 1 250 gives 250, passes, and resets the base. An
        // interval of zero or less also passes.
        if (0 < timeInterval && timeInterval < 200L) {
            return true;
        } else {
            lastClickTime = currentTime;
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the loading overlay is visible; openAdshow(false) makes it work
        // again.
        if(adLoadingOpen.getVisibility()!=View.VISIBLE){
            super.onBackPressed();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
