package com.just.agentweb;

import android.webkit.WebSettings;
import android.webkit.WebView;

/** Replacement for AgentWeb's IAgentWebSettings (not the real library). */
public interface IAgentWebSettings {
    IAgentWebSettings toSetting(WebView webView);

    WebSettings getWebSettings();
}
