package com.just.agentweb;

/** Replacement for AgentWeb's WebChromeClient (not the real library): the plain Android client. */
public class WebChromeClient extends android.webkit.WebChromeClient {
}
