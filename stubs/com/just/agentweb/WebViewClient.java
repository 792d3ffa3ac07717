package com.just.agentweb;

/** Replacement for AgentWeb's WebViewClient (not the real library): the plain Android client. */
public class WebViewClient extends android.webkit.WebViewClient {
}
