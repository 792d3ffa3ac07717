/*
 * Robolectric tests, run against a local HTTP server, that check how a browser tab spots video
 * while pages load and what the download button's popups then offer. A test fills Media with paths
 * and opens the browser with the download service bound. It then calls load, which types an
 * address and plays the WebViewClient callbacks by hand. Results are read through the button's
 * tint or through popupView, which searches popup windows from the topmost down, and the row count
 * of a popup list. After every test the hold latch is released and the server stopped.
 */
package com.video.taptapdownloader.videodownloader.tapfree.ui;

import static com.video.taptapdownloader.videodownloader.tapfree.TestHost.idle;
import static com.video.taptapdownloader.videodownloader.tapfree.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.TestHost;
import com.video.taptapdownloader.videodownloader.tapfree.download.XiazaiService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class VideoDetectionTest {
    /**
     * JUnit makes a new instance per test method, so each test gets its own Media and server on a
     * free port.
     */
    private final Media media = new Media();

    @After
    public void stopMedia() {
        // The latch is counted down first, so any handler waiting at the half-way point returns
        // before the server stops.
        media.hold.countDown();
        media.server.stop(0);
    }

    @Test
    public void pageMediaLightsDownloadButtonAndPopupsOfferIt() {
        // /video/info answers with HTML, so the first load finds no video and the button opens the
        // no-video popup.
        media.put("/video/info", "text/html", "<p>no video</p>".getBytes());
        // /clip.mp4 redirects to /media/clip.mp4, so the 2048-byte video is only found by
        // following the 302.
        media.put("/clip.mp4", "redirect", "/media/clip.mp4".getBytes());
        media.put("/media/clip.mp4", "video/mp4", new byte[2048]);
        TabFragment tab = openBrowser();
        View button = tab.requireView().findViewById(R.id.iv);
        // The page URL itself is never requested from the server; it is only reported to the tab.
        String page = media.url("127.0.0.1", "/page");

        load(tab, page, media.url("127.0.0.1", "/video/info"));
        button.performClick();
        idle();
        popupView(R.id.qn).performClick(); // NoVideoPopup's cancel
        idle();
        // After cancel, no popup window may still hold a shown ro view.
        assertNull(popupView(R.id.ro));

        load(tab, page, media.url("127.0.0.1", "/clip.mp4"));
        // waitFor polls until the button's tint turns blue_1, since the probing finishes off the
        // main thread.
        waitFor(() -> button.getBackgroundTintList().getDefaultColor() == ContextCompat.getColor(tab.requireContext(), R.color.blue_1));
        button.performClick();
        idle();
        // Without a page title the video is named after the page; its size is the served length.
        assertEquals(page.replaceAll("[/:]", "_") + ".mp4", ((TextView) popupView(R.id.r4)).getText().toString());
        // The 2048 served bytes show as 2048 / 1024 = 2.0 KB.
        assertEquals("2.0 KB", ((TextView) popupView(R.id.rh)).getText().toString());

        // Met again on another page, the file carries that page's name.
        String page2 = media.url("127.0.0.1", "/page2");
        // The same clip, found once already, is reported again under page2.
        load(tab, page2, media.url("127.0.0.1", "/clip.mp4"));
        waitFor(() -> button.getBackgroundTintList().getDefaultColor() == ContextCompat.getColor(tab.requireContext(), R.color.blue_1));
        button.performClick();
        idle();
        assertEquals(page2.replaceAll("[/:]", "_") + ".mp4", ((TextView) popupView(R.id.r4)).getText().toString());

        // A resource that gave no video once is offered when it later answers with one.
        media.put("/media/other.mp4", "text/html", "<p>not yet</p>".getBytes());
        // This first request for other.mp4 is answered with HTML.
        load(tab, page2, media.url("127.0.0.1", "/media/other.mp4"));
        // Waiting until the server was asked ensures the HTML answer went out before the entry is
        // swapped.
        waitFor(() -> media.asked.contains("/media/other.mp4"));
        // handle reads files on every request, so replacing the entry changes what the next
        // request for this path gets.
        media.put("/media/other.mp4", "video/mp4", new byte[1000]);
        load(tab, page2, media.url("127.0.0.1", "/media/other.mp4"));
        // Each call taps the button again; the poll ends when the na list holds two rows, the
        // resource now counted beside the clip already listed.
        waitFor(() -> listPopupRows(tab, R.id.na) == 2);
    }

    @Test
    public void hlsPlaylistOffersEachResolutionOnce() {
        // Each variant has two %s: the resolution and the playlist name, so format(variant,
        // "640x360", "a") gives RESOLUTION=640x360 and /sec/a.m3u8.
        String variant = "#EXT-X-STREAM-INF:BANDWIDTH=1,RESOLUTION=%s,PROGRESSIVE-URI=\"http://cdn/v.mp4\"\n"
                + media.url("www.dailymotion.com", "/sec/%s.m3u8\n");
        // Three variants, two of them sharing 640x360, so one row per distinct resolution makes 2.
        media.put("/cdn/master.m3u8", "application/x-mpegURL", ("#EXTM3U\n" + String.format(variant, "640x360", "a")
                + String.format(variant, "640x360", "b") + String.format(variant, "1280x720", "c")).getBytes());
        TabFragment tab = openBrowser();
        load(tab, media.url("www.dailymotion.com", "/video/x1"), media.url("www.dailymotion.com", "/cdn/master.m3u8"));
        // This only waits for the list to appear; the next line checks it holds 2 rows, not 3.
        waitFor(() -> listPopupRows(tab, R.id.n7) > 0);
        assertEquals(2, listPopupRows(tab, R.id.n7));
    }

    @Test
    public void youtubePageShowsTipOnceAndItsShortcutLoadsTheSite() {
        TabFragment tab = openBrowser();
        String youtube = media.url("www.youtube.com", "/watch");
        // Loading the first YouTube address brings up the tip popup, closed through ip.
        load(tab, youtube);
        popupView(R.id.ip).performClick(); // the tip's close
        idle();
        assertNull(popupView(R.id.mt));
        // A second YouTube address, with a resource, must not bring the tip back.
        load(tab, youtube + "?v=2", youtube + "/s.js");
        assertNull(popupView(R.id.mt));

        // On YouTube the download button shows the tip instead of the videos; its shortcuts open sites.
        tapDownloadButton(tab);
        ((RecyclerView) popupView(R.id.mt)).getChildAt(2).performClick();
        idle();
        // Row 2 of the tip's list is expected to load the Dailymotion site in this tab's WebView.
        assertEquals("https://www.dailymotion.com", shadowOf(tab.mAgentWeb.getWebCreator().getWebView()).getLastLoadedUrl());
    }

    static void tapDownloadButton(TabFragment tab) {
        tab.requireView().findViewById(R.id.iv).performClick();
        idle();
    }

    /** Taps the download button; the rows of the popup list listId, or 0 when none shows. */
    static int listPopupRows(TabFragment tab, int listId) {
        tapDownloadButton(tab);
        RecyclerView list = popupView(listId);
        // A missing popup counts as 0 rows, so waitFor can poll on this before the popup exists.
        return list == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Opens the browser as the app starts it, its download service bound through the real binder. */
    static TabFragment openBrowser() {
        TestHost.startProviders();
        // The service is created by Robolectric and its binder registered for bindService, so a
        // bind to XiazaiService during activity setup gets this binder.
        XiazaiService service = Robolectric.buildService(XiazaiService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), XiazaiService.class), service.onBind(new Intent()));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Returns the first TabFragment the fragment manager holds after startup; the
        // AssertionError marks a start with none.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TabFragment) {
                return (TabFragment) fragment;
            }
        }
        throw new AssertionError("no tab");
    }

    /** Types url into the tab's address field, then the page reports the resources it loads. */
    static void load(TabFragment tab, String url, String... resources) {
        tab.requireView().findViewById(R.id.rq).performClick();
        EditText address = tab.requireView().findViewById(R.id.f4);
        address.setText(url);
        // 3 is EditorInfo.IME_ACTION_SEARCH, as if the keyboard's search key had been pressed.
        address.onEditorAction(3);
        idle();
        WebView webView = tab.mAgentWeb.getWebCreator().getWebView();
        // Robolectric's WebView loads nothing, so the tab's installed client is taken from the
        // shadow and called directly: onPageStarted for url, then onLoadResource for each resource
        // in order.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, url, null);
        for (String resource : resources) {
            client.onLoadResource(webView, resource);
        }
        // idle() runs main-thread work posted by the callbacks; work on other threads is left to
        // waitFor.
        idle();
    }

    /** The shown view with this id in the topmost popup window that has one. */
    static <T extends View> T popupView(int id) {
        // The window list is in the order windows were added, so walking it backwards visits the
        // newest first.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            T view = find(windows.get(i), id);
            // The activity's own window, of type TYPE_BASE_APPLICATION, is skipped so only popup
            // windows match.
            if (view != null && ((WindowManager.LayoutParams) windows.get(i).getLayoutParams()).type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                return view;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, int id) {
        // isShown requires the view and all its ancestors to be visible and attached, so views in
        // hidden layouts are passed over.
        if (view.getId() == id && view.isShown()) {
            return (T) view;
        }
        T found = null;
        // Depth-first: children are searched in order and the loop stops at the first match.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), id);
        }
        return found;
    }

    /** Local HTTP server for pages and media. Bodies over 16 KB trickle in 4 KB steps and stop at half while held. */
    static final class Media {
        final HttpServer server;
        /**
         * Path to {content type, body}; concurrent because tests replace entries while handler
         * threads read them.
         */
        final Map<String, Object[]> files = new ConcurrentHashMap<>();
        /**
         * Every Range header received, in arrival order.
         */
        final List<String> ranges = new CopyOnWriteArrayList<>();
        /**
         * Every request path, recorded before the lookup, so a request counts as asked even when
         * the answer is HTML.
         */
        final List<String> asked = new CopyOnWriteArrayList<>();
        /**
         * Number of handlers running at this moment.
         */
        final AtomicInteger inFlight = new AtomicInteger();
        /**
         * A count of 0 makes await return at once; a positive count stalls large bodies at
         * half-way until counted down or 10 s pass.
         */
        volatile CountDownLatch hold = new CountDownLatch(0);

        Media() {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            // A cached pool lets a stalled request and new ones be served at the same time.
            server.setExecutor(Executors.newCachedThreadPool());
            server.createContext("/", this::handle);
            server.start();
        }

        String url(String host, String path) {
            return "http://" + host + ":" + server.getAddress().getPort() + path;
        }

        /** Serves body under path with the content type, or redirects to body when the type is "redirect". */
        void put(String path, String type, byte[] body) {
            files.put(path, new Object[]{type, body});
        }

        private void handle(HttpExchange exchange) throws IOException {
            inFlight.incrementAndGet();
            asked.add(exchange.getRequestURI().getPath());
            try (OutputStream out = exchange.getResponseBody()) {
                Object[] file = files.get(exchange.getRequestURI().getPath());
                byte[] body = (byte[]) file[1];
                if (file[0].equals("redirect")) {
                    exchange.getResponseHeaders().add("Location", new String(body));
                    // Length -1 sends no body; the client is left to follow Location to the real
                    // path.
                    exchange.sendResponseHeaders(302, -1);
                    return;
                }
                String range = exchange.getRequestHeaders().getFirst("Range");
                // A missing Range header is treated as bytes=0-, the whole body.
                Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "bytes=0-" : range);
                m.find();
                int from = Integer.parseInt(m.group(1));
                // An open end runs to the last byte: bytes=100- on a 2048-byte body means 100 to
                // 2047.
                int to = m.group(2).isEmpty() ? body.length - 1 : Integer.parseInt(m.group(2));
                // Only a request that sent Range gets Content-Range and status 206; any other gets
                // 200.
                if (range != null) {
                    ranges.add(range);
                    exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
                }
                exchange.getResponseHeaders().add("Content-Type", (String) file[0]);
                // The declared length is to - from + 1, e.g. 1948 for bytes=100-2047.
                exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
                // For a 40000-byte body the steps start at 0, 4096, 8192 and on; the wait on hold
                // first applies at i = 20480, the first step at or past 20000.
                for (int i = from; i <= to; i += 4096) {
                    if (body.length > 16384) {
                        if (i >= body.length / 2) {
                            hold.await(10, TimeUnit.SECONDS);
                        }
                        Thread.sleep(10);
                    }
                    // The last step is cut at to, so a 2048-byte body from 0 goes out in a single
                    // write.
                    out.write(body, i, Math.min(4096, to + 1 - i));
                    out.flush();
                }
            } catch (InterruptedException e) {
                // An interrupt is rethrown as IOException, the only checked exception handle
                // declares.
                throw new IOException(e);
            } finally {
                // Decremented in finally, so the count drops after a redirect return or a failure
                // too.
                inFlight.decrementAndGet();
            }
        }
    }
}
