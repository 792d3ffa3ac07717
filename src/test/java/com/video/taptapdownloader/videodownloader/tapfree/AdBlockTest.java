/*
 * Robolectric tests of ad blocking, from the filter download down to single request URLs. The
 * first test starts the app's providers and TestHost's local server and stores an old last-updated
 * stamp, so that the first MainActivity fetches the list, saves it in Room and stamps today. It
 * then checks that a second MainActivity loads the saved filters without fetching again, that its
 * WebViewClient intercepts only blocked requests and counts them for a toast, and that turning the
 * AD_BLOCK setting off stops interception. The second test feeds AdBlockManager a hand-written
 * list and checks which rule syntaxes are kept and what each one matches.
 */
package com.video.taptapdownloader.videodownloader.tapfree;

import static com.video.taptapdownloader.videodownloader.tapfree.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.room.Room;

import com.video.taptapdownloader.videodownloader.tapfree.adblock.AdBlockDatabase;
import com.video.taptapdownloader.videodownloader.tapfree.adblock.AdBlockManager;
import com.video.taptapdownloader.videodownloader.tapfree.base.Constants;
import com.video.taptapdownloader.videodownloader.tapfree.ui.MainActivity;
import com.video.taptapdownloader.videodownloader.tapfree.utils.PreData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import replacementserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class AdBlockTest {

    /**
     * Each test assigns this before anything can fail, because stopServer calls stop on it with no
     * null check.
     */
    private ReplacementServer server;

    @After
    public void stopServer() {
        server.stop();
        // Removes whatever value this system property holds, so it cannot carry into later tests
        // run in the same JVM.
        System.clearProperty(Constants.SERVER_SETTING);
    }

    @Test
    public void listFetchedWhenStampIsOldThenLoadedFromRoomAndBlockedRequestsCounted() throws Exception {
        TestHost.startProviders();
        server = TestHost.startServer();
        Context app = RuntimeEnvironment.getApplication();
        // Uses the yyyy-MM-dd form, so the waitFor below can compare it with the stored stamp as a
        // plain string.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // A stamp far in the past is older than today, so starting MainActivity must refresh the
        // list.
        PreData.putDB(app, Constants.ADFILTERSLASTUPDATED, "2000-01-01");

        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // Opens the file the app is expected to fill; Room refuses queries on the main thread
        // unless allowMainThreadQueries is set, and the polling lambda runs on the test's thread.
        AdBlockDatabase db = Room.databaseBuilder(app, AdBlockDatabase.class, "adblock.db").allowMainThreadQueries().build();
        // Waits until both the new stamp and the eight saved filters are in place, since the save
        // and the stamp may land in either order.
        waitFor(() -> today.equals(PreData.getDB(app, Constants.ADFILTERSLASTUPDATED, ""))
                && db.adFilterDao().getAll().size() == 8);
        db.close();
        // Exactly one request for the list path, so the refresh did not repeat.
        assertEquals(1, server.received("/easylist/easylist.txt").size());
        // The first activity is fully torn down before the second one is built.
        first.pause().stop().destroy();

        // Today's stamp: the saved filters are loaded from Room, nothing is fetched.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The second start loads the saved filters in the background, so the test waits until the
        // ad URL matches.
        waitFor(() -> main.isUrlAd("https://ads.example.com/banner.js"));
        // The count is still one, which proves the filters came from Room and not from the server.
        assertEquals(1, server.received("/easylist/easylist.txt").size());

        WebView web = find(main.getWindow().getDecorView(), WebView.class);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A non-null response replaces the request (blocked); null lets the WebView load it
        // normally.
        assertNotNull(client.shouldInterceptRequest(web, request("https://ads.example.com/banner.js")));
        assertNull(client.shouldInterceptRequest(web, request("https://cdn.example.org/header.js")));
        // Progress 100 ends the page load; the toast must report a count of 1, because only the
        // banner request was blocked.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(app.getString(R.string.intercept_ad, 1), ShadowToast.getTextOfLatestToast());
        // The settings switch turns blocking off.
        PreData.putDB(app, Constants.AD_BLOCK, false);
        // With the setting off, the same ad URL is no longer intercepted.
        assertNull(client.shouldInterceptRequest(web, request("https://ads.example.com/banner.js")));
    }

    @Test
    public void rulesOfEachSyntaxBlockAndExceptionsWin() throws Exception {
        File data = Files.createTempDirectory("adblock").toFile();
        // Twelve lines: a header, a comment, a domain anchor, an exception, a start anchor, a
        // wildcard with a separator, an end anchor, a domain option with one excluded subdomain, a
        // popup option, a regex and two element-hiding rules.
        Files.write(new File(data, "easylist.txt").toPath(), String.join("\n",
                "[Adblock Plus 2.0]",
                "! Title: test rules",
                "||adnet.example^",
                "@@||adnet.example/allowed^",
                "|http://pop.example/ad",
                "/banner/*/img^",
                ".swf|",
                "/adframe.$domain=site.example|~safe.site.example",
                "||popunder.example^$popup",
                "/^https?:\\/\\/regex\\.example\\//",
                "##.ad-box",
                "site.example###sponsored").getBytes(StandardCharsets.UTF_8));
        server = TestHost.startServer(data);
        AdBlockManager manager = new AdBlockManager();
        CountDownLatch ended = new CountDownLatch(1);
        // The latch is counted down only in onAdBlockUpdateEnds; the other callbacks are left
        // empty.
        manager.update("", new AdBlockManager.UpdateListener() {
            public void onAdBlockUpdateBegins() { }
            public void onAdBlockUpdateEnds() { ended.countDown(); }
            public void onUpdateFiltersLastUpdated(String dateNow) { }
            public void onSaveFilters() { }
            public void onLoadFilters() { }
        });
        // await returns false if the update has not ended within ten seconds, which fails the
        // test.
        assertTrue(ended.await(10, TimeUnit.SECONDS));
        // Comments, header, regex, $popup and element-hiding lines are not request rules.
        assertEquals(6, manager.filtersCount());

        // "allowedx" is still blocked because the exception ends in ^ and x is not a separator;
        // the uppercase URL shows matching ignores case; m.site.example falls under
        // domain=site.example.
        String[] blocked = {
                "https://adnet.example/x.js", "https://cdn.adnet.example/x", "HTTPS://ADNET.EXAMPLE/X",
                "https://adnet.example/allowedx",
                "http://pop.example/ads.js",
                "https://site.example/banner/2024/img?x=1",
                "https://x.example/ad.swf",
                "https://site.example/adframe.js", "https://m.site.example/adframe.html"};
        // badnet and adnet.example.org are not that domain; https does not begin with "http:"; a
        // query breaks the .swf| end anchor; banner/img lacks the middle segment;
        // safe.site.example is excluded; the popup and regex rules were dropped; null must give
        // false.
        String[] passed = {
                "https://badnet.example/x", "https://adnet.example.org/x",
                "https://adnet.example/allowed/x.js",
                "https://pop.example/ad", "http://x.example/?u=http://pop.example/ad",
                "https://site.example/banner/img",
                "https://x.example/ad.swf?x=1",
                "https://safe.site.example/adframe.js", "https://other.example/adframe.js",
                "https://popunder.example/x", "https://regex.example/ad.js", null};
        for (String url : blocked) {
            assertTrue(url, manager.checkThroughFilters(url));
        }
        for (String url : passed) {
            assertFalse(url, manager.checkThroughFilters(url));
        }
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match in child order, or null when none is found.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
