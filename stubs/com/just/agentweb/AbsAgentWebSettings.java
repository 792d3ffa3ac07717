package com.just.agentweb;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Replacement for AgentWeb's AbsAgentWebSettings (not the real library): enables scripts in the
 * WebView and keeps its WebSettings; subclasses adjust after super.toSetting.
 */
public abstract class AbsAgentWebSettings implements IAgentWebSettings {
    private WebSettings mWebSettings;

    @Override
    public IAgentWebSettings toSetting(WebView webView) {
        mWebSettings = webView.getSettings();
        // The pages' own players need scripts and their storage to load the videos.
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        return this;
    }

    @Override
    public WebSettings getWebSettings() {
        return mWebSettings;
    }

    /** Called once with the AgentWeb these settings were applied to. */
    protected void bindAgentWebSupport(AgentWeb agentWeb) {
    }
}
