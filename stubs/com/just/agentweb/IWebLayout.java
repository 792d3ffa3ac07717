package com.just.agentweb;

/**
 * Replacement for AgentWeb's IWebLayout (not the real library): supplies the view AgentWeb puts
 * into its parent (the layout) and the WebView inside it that shows the page.
 */
public interface IWebLayout<L, W> {
    L getLayout();

    W getWebView();
}
