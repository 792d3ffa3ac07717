/*
 * Supplies AgentWeb with a custom web layout. The constructor inflates layout_smart_refresh, finds
 * the SmartRefreshLayout with id oc and the WebView inside it, and the two getters return those
 * same instances.
 */
package com.video.taptapdownloader.videodownloader.tapfree.view;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.just.agentweb.IWebLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.video.taptapdownloader.videodownloader.tapfree.R;

public class SmartRefreshWebLayout implements IWebLayout<SmartRefreshLayout, WebView> {
    private final SmartRefreshLayout mSmartRefreshLayout;
    private final WebView mWebView;

    public SmartRefreshWebLayout(Activity activity) {
        // The layout is inflated with a null root, so only the SmartRefreshLayout found inside it
        // is kept and handed out.
        View layout = activity.getLayoutInflater().inflate(R.layout.layout_smart_refresh, null);
        mSmartRefreshLayout = layout.findViewById(R.id.oc);
        mWebView = mSmartRefreshLayout.findViewById(R.id.webView);
    }

    @Override
    public SmartRefreshLayout getLayout() {
        return mSmartRefreshLayout;
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }
}
