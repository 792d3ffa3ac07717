package com.video.taptapdownloader.videodownloader.tapfree;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.video.taptapdownloader.videodownloader.tapfree.base.Constants;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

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

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 30 s for background work to make condition hold, the main looper's clock moving on meanwhile. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Touches the rating prompt's star (refused while their opening animation runs), then taps its OK. */
    public static void rate(View viewStar, int star) {
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, viewStar.getWidth() * (star - 0.5f) / 5, 1, 0);
        waitFor(() -> viewStar.dispatchTouchEvent(touch));
        ((View) viewStar.getParent()).findViewById(R.id.re).performClick();
    }
}
