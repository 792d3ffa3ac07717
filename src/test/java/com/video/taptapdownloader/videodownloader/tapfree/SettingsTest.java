/*
 * Drives the settings and feedback screens and checks what each action stores, posts or starts.
 * Before each test the instance registers on the default EventBus, so its two subscriber methods
 * collect SavePassEvent and YinqinChangeEvent objects in posting order. tearDown unregisters it
 * and, only when a test started a ReplacementServer, stops that server and clears the server
 * setting. Preference values are read back through PreData with a default opposite to the expected
 * value, so a key that was never written fails the check. The static rate, share and
 * started-activity helpers are package-visible.
 */
package com.video.taptapdownloader.videodownloader.tapfree;

import static com.video.taptapdownloader.videodownloader.tapfree.TestHost.waitFor;
import static com.video.taptapdownloader.videodownloader.tapfree.BookmarksHistoryTest.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.video.taptapdownloader.videodownloader.tapfree.base.BaseApp;
import com.video.taptapdownloader.videodownloader.tapfree.base.Constants;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.HistoryEneity;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.HistoryEneityDao;
import com.video.taptapdownloader.videodownloader.tapfree.event.SavePassEvent;
import com.video.taptapdownloader.videodownloader.tapfree.event.YinqinChangeEvent;
import com.video.taptapdownloader.videodownloader.tapfree.ui.FeedbackActivity;
import com.video.taptapdownloader.videodownloader.tapfree.ui.JiaochengActivity;
import com.video.taptapdownloader.videodownloader.tapfree.ui.MainActivity;
import com.video.taptapdownloader.videodownloader.tapfree.ui.PrivacyActivity;
import com.video.taptapdownloader.videodownloader.tapfree.ui.SettingActivity;
import com.video.taptapdownloader.videodownloader.tapfree.utils.PreData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import replacementserver.ReplacementServer;

/** Jobs 14 and 15: the settings screen and the feedback screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Both subscribers append here, and tests read events by index, so the list is cleared
     * whenever an earlier event would shift that index.
     */
    private final List<Object> events = new ArrayList<>();
    /**
     * Set only by the feedback test. JUnit builds a new instance for each test, so the field is
     * null elsewhere and tearDown skips the stop.
     */
    private ReplacementServer server;

    @Subscribe
    public void onSavePass(SavePassEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onYinqin(YinqinChangeEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        TestHost.startProviders();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (server != null) {
            server.stop();
            System.clearProperty(Constants.SERVER_SETTING);
        }
    }

    @Test
    public void switchesKeptEngineChosenAndLinksOpened() {
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Defaults are nk off, ni on and nj off; the three clicks below are expected to flip each
        // of them.
        assertTrue(!checked(s, R.id.nk) && checked(s, R.id.ni) && !checked(s, R.id.nj)); // defaults
        assertEquals(s.getString(R.string.yinqin_google), text(s, R.id.rt));

        s.findViewById(R.id.hc).performClick();
        s.findViewById(R.id.gv).performClick();
        s.findViewById(R.id.h_).performClick();
        assertTrue(PreData.getDB(s, "DOANLOAD_WIFI", false));
        assertFalse(PreData.getDB(s, "AD_BLOCK", true));
        assertTrue(PreData.getDB(s, "SAVE_PASSWORD", false));
        assertTrue(((SavePassEvent) events.get(0)).isChecked());
        // A second activity reads the switches back from storage, proving the flips were saved and
        // not just drawn.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(checked(again, R.id.nk) && !checked(again, R.id.ni) && checked(again, R.id.nj));
        // Cleared so the search-engine change's event lands at index 0.
        events.clear();

        s.findViewById(R.id.k7).performClick();
        View engines = popup();
        RadioGroup group = engines.findViewById(R.id.mq);
        // mp is the checked choice that matches the Google default, and ms starts hidden.
        assertEquals(R.id.mp, group.getCheckedRadioButtonId());
        assertEquals(View.GONE, engines.findViewById(R.id.ms).getVisibility());
        group.check(R.id.mn);
        engines.findViewById(R.id.re).performClick();
        // Confirming with mn checked stores type 2 in place of the default 1, relabels rt to Bing
        // and posts a change event carrying the same type.
        assertEquals(2, PreData.getDB(s, "YINQIN_TYPE", 1));
        assertEquals(s.getString(R.string.yinqin_bing), text(s, R.id.rt));
        assertEquals(2, ((YinqinChangeEvent) events.get(0)).getType());

        s.findViewById(R.id.h9).performClick();
        // getNextStartedActivity hands out intents in start order, so each check must directly
        // follow its own click.
        assertStarted(s, JiaochengActivity.class.getName());
        s.findViewById(R.id.he).performClick();
        assertStarted(s, PrivacyActivity.class.getName());
        assertRateAndShare(s, R.id.ha, R.id.share);
    }

    @Test
    public void cookiesCacheAndHistoryClearedAfterConfirming() throws Exception {
        // Three kinds of data are prepared: a cookie, a file under the cache's WebView folder and
        // one history row, each cleared below by its own confirm popup.
        CookieManager.getInstance().setCookie("https://a.example/", "k=v");
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "WebView/page");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        HistoryEneityDao dao = BaseApp.getInstance().getDaoSession().getHistoryEneityDao();
        dao.insert(new HistoryEneity(null, "A", "https://a.example/", System.currentTimeMillis()));

        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        s.findViewById(R.id.h1).performClick();
        // Cancelling first shows that only the confirm button clears anything.
        popup().findViewById(R.id.qn).performClick(); // cancel
        // Each popup is let finish closing before the next one is opened.
        settle();
        assertEquals("k=v", CookieManager.getInstance().getCookie("https://a.example/"));
        s.findViewById(R.id.h1).performClick();
        popup().findViewById(R.id.re).performClick();
        // Clearing finishes after the click returns, so the success toast is awaited before the
        // cookie is checked.
        waitFor(() -> s.getString(R.string.clear_success).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(CookieManager.getInstance().getCookie("https://a.example/"));
        settle();

        // Resets the toast count so the wait below counts only the cache-clear toast.
        ShadowToast.reset();
        s.findViewById(R.id.h0).performClick();
        popup().findViewById(R.id.re).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        // The whole WebView folder must be gone, not just the file inside it.
        assertFalse(cached.getParentFile().exists());
        settle();

        s.findViewById(R.id.h2).performClick();
        assertEquals(s.getString(R.string.history_queding), text(popup(), R.id.r3));
        popup().findViewById(R.id.re).performClick();
        waitFor(() -> dao.count() == 0);
    }

    @Test
    public void feedbackReachedFromTheRatingPromptCheckedThenPostedToTheServer() throws Exception {
        server = TestHost.startServer();
        // The third start asks for stars; fewer than five open feedback, and the prompt is not asked again.
        MainActivity main = null;
        // Each build counts as one app start, and only after the third is the rating popup
        // expected.
        for (int start = 0; start < 3; start++) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        // Three stars is below five, so the prompt should mark RATINGGO and open feedback instead
        // of asking again.
        TestHost.rate(popup().findViewById(R.id.viewStar), 3);
        assertTrue(PreData.getDB(main, Constants.RATINGGO, false));
        // The FeedbackActivity is built from the very intent the rating flow started, so whatever
        // that intent carries reaches the screen.
        FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        EditText msg = f.findViewById(R.id.f2);
        EditText email = f.findViewById(R.id.f1);
        View submit = f.findViewById(R.id.qy);

        // Validation runs in order: an empty message gives toast1, a message without an email
        // gives toast2, and an address like user@example gives email_error.
        submit.performClick();
        assertEquals(f.getString(R.string.feedback_toast1), ShadowToast.getTextOfLatestToast());
        msg.setText("Downloads stop at 99%");
        submit.performClick();
        assertEquals(f.getString(R.string.feedback_toast2), ShadowToast.getTextOfLatestToast());
        email.setText("user@example");
        submit.performClick();
        assertEquals(f.getString(R.string.email_error), ShadowToast.getTextOfLatestToast());

        email.setText("user@example.com");
        submit.performClick();
        // The post completes after the click returns, and the success toast marks that it
        // finished.
        waitFor(() -> f.getString(R.string.feedback_toast3).equals(ShadowToast.getTextOfLatestToast()));
        List<Map<String, String>> received = server.received("/Videodw/feedback");
        // Exactly one request arrives, proving none of the three rejected attempts reached the
        // server.
        assertEquals(1, received.size());
        assertEquals("user@example.com", received.get(0).get("email"));
        assertEquals("Downloads stop at 99%", received.get(0).get("content"));
    }

    /** Rate opens the store page; share (storage allowed) offers the app's store link. */
    static void assertRateAndShare(Activity a, int rate, int share) {
        a.findViewById(rate).performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + a.getPackageName(), store.getDataString());

        // Both storage permissions are granted before share is tapped, the case these assertions
        // cover.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        a.findViewById(share).performClick();
        // The started intent is a chooser, and the ACTION_SEND intent sits inside it as
        // EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // endsWith allows any text before the store link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=" + a.getPackageName()));
    }

    static void assertStarted(Activity a, String className) {
        // Consumes the next queued started intent, so calls must follow the order of the clicks.
        assertEquals(className, shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Lets a popup's dismiss animation finish. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static boolean checked(Activity a, int id) {
        // Throws ClassCastException if the id does not belong to a CompoundButton.
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    private static String text(Activity a, int id) {
        // Looks up the view from the window's decor view, which holds every view in the activity's
        // window.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
