/*
 * AgentWeb settings that apply the library defaults, then restrict geolocation and file-URL
 * access, enable pinch zoom and pick the user agent from stored preferences. When WEB_PC_MODE is
 * on, the current agent is saved under WEB_USER_AGENT before being replaced by the desktop one.
 */
package com.video.taptapdownloader.videodownloader.tapfree.base;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.IAgentWebSettings;
import com.video.taptapdownloader.videodownloader.tapfree.utils.PreData;

public class CustomSettings extends AbsAgentWebSettings {
    // The desktop agent pages get while PC mode is on.
    public final static String PC_UA = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3497.100 Safari/537.36";
    public final static String IPHONE_UA = " Mozilla/5.0 (iPhone; CPU iPhone OS 9.1 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Chrome/69.0.3497.100 Mobile/13B143 Safari/601.1";


    public CustomSettings(Activity activity) {
        this.activity = activity;
    }

    private Activity activity;

    @Override
    public IAgentWebSettings toSetting(WebView view) {
        super.toSetting(view);
        WebSettings webSettings = view.getSettings();
        webSettings.setGeolocationEnabled(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        //zoom
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);


        // Appends the iPhone agent to the WebView's own agent instead of replacing it; the leading
        // space in IPHONE_UA separates the two.
        webSettings.setUserAgentString(webSettings.getUserAgentString().concat(IPHONE_UA));

        if (PreData.getDB(BaseApp.getInstance(), Constants.WEB_PC_MODE, false)) {
            // Saves the agent only when it is non-empty and does not contain "PC", so the stored
            // agent is not overwritten by a desktop one.
            if(!TextUtils.isEmpty(webSettings.getUserAgentString())&&!webSettings.getUserAgentString().contains("PC")) {
                PreData.putDB(BaseApp.getInstance(), Constants.WEB_USER_AGENT, webSettings.getUserAgentString());
            }
            webSettings.setUserAgentString(PC_UA);
        }

        // Password saving is only ever switched on here; with the flag off, the WebView keeps its
        // existing setting.
        if (PreData.getDB(BaseApp.getInstance(), Constants.SAVE_PASSWORD, false)) {
            webSettings.setSavePassword(true);
        }

        return this;
    }

    @Override
    public void bindAgentWebSupport(AgentWeb agentWeb) {

    }
}
