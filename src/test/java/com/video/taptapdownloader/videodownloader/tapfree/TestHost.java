package com.video.taptapdownloader.videodownloader.tapfree;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.video.taptapdownloader.videodownloader.tapfree.base.Constants;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;

import razerdp.basepopup.BasePopupInitializer;
import replacementserver.ReplacementServer;

/** Test helper: what the device would start and what this machine stands in for. */
public final class TestHost {

    /** Robolectric starts manifest providers only when first resolved, so the library initializers are started here. */
    public static void startProviders() {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Robolectric.setupContentProvider(BasePopupInitializer.class);
        Robolectric.setupContentProvider(OkDownloadProvider.class);
    }

    /** Starts the replacement server over dataDir and points the app's server setting at it. */
    public static ReplacementServer startServer(File dataDir) throws IOException {
        ReplacementServer server = new ReplacementServer(dataDir, new File("target/replacement-server"));
        System.setProperty(Constants.SERVER_SETTING, server.start(0));
        return server;
    }

    public static ReplacementServer startServer() throws IOException {
        return startServer(new File("stubs/replacementserver/data"));
    }
}
