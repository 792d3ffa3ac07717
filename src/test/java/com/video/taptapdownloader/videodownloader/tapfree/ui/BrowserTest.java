/*
 * Drives MainActivity's visible TabFragment the way a user would: typing in the address field,
 * firing the WebView's client callbacks, and tapping popup and list rows. It then checks the URL
 * the app asked to load, the greenDAO tables and the adapters' data. Each test starts the
 * replacement server, the library providers and a fresh MainActivity, and stops the server
 * afterwards. The static helpers find the visible tab and its WebView, stand in for typing and for
 * a page load, and lay out a RecyclerView so a row holder exists. Database work finishes in the
 * background, so tests poll it with TestHost.waitFor.
 */
package com.video.taptapdownloader.videodownloader.tapfree.ui;

import static com.video.taptapdownloader.videodownloader.tapfree.TestHost.idle;
import static com.video.taptapdownloader.videodownloader.tapfree.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.TestHost;
import com.video.taptapdownloader.videodownloader.tapfree.base.BaseApp;
import com.video.taptapdownloader.videodownloader.tapfree.base.CustomSettings;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.CollEntityDao;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.DaoSession;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.HistoryEneity;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.HistoryEneityDao;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.SearchEntity;
import com.video.taptapdownloader.videodownloader.tapfree.utils.PreData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.List;

import replacementserver.ReplacementServer;

/** The browser screen, MainActivity with its TabFragment, driven as a user drives it. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    private ReplacementServer server;
    private MainActivity main;
    /**
     * The app's own DAO session, so rows inserted here are the ones the tab reads and lists.
     */
    private final DaoSession db = BaseApp.getInstance().getDaoSession();

    @Before
    public void setUp() throws Exception {
        // The server answers the hot words and the ad-block list that MainActivity fetches.
        server = TestHost.startServer();
        TestHost.startProviders();
        // setup() runs the activity through create, start and resume; idle then runs work posted
        // during startup.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    @After
    public void tearDown() {
        // setUp starts a new server for every test, so each one is stopped here.
        server.stop();
    }

    @Test
    public void engineChosenInTheTabOrInSettingsIsStoredShownAndSearched() {
        TabFragment tab = tab(main);
        ImageView engine = tab.getView().findViewById(R.id.jj);
        engine.performClick();
        popupView(R.id.gy).performClick(); // bing
        // The popup choice is stored under YINQIN_TYPE (read here with default 1) as 2, and the
        // engine icon switches to jv.
        assertEquals(2, PreData.getDB(main, "YINQIN_TYPE", 1));
        assertEquals(R.drawable.jv, shadowOf(engine.getDrawable()).getCreatedFromResId());
        // When the popup opens again, the visibility of in and iw reflects the stored choice.
        engine.performClick();
        assertEquals(View.VISIBLE, popupView(R.id.in).getVisibility());
        assertEquals(View.INVISIBLE, popupView(R.id.iw).getVisibility());
        type(tab, "cats");
        // The typed words go into this engine's query parameter.
        assertEquals("https://cn.bing.com/search?q=cats", loaded(tab));

        // SettingActivity writes the same setting from a separate screen; after idle the tab's
        // icon follows without being reopened.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.k7).performClick();
        ((RadioGroup) popupView(R.id.mq)).check(R.id.mr); // yahoo
        popupView(R.id.re).performClick();
        idle();
        assertEquals(R.drawable.k0, shadowOf(engine.getDrawable()).getCreatedFromResId());
        type(tab, "fish & chips");
        // The expected query is percent-encoded, with a space as %20 and & as %26, under this
        // engine's parameter p.
        assertEquals("https://search.yahoo.com/search?p=fish%20%26%20chips", loaded(tab));
        // The search is also saved to history, so it heads the nb list once the background write
        // lands.
        waitFor(() -> titles(list(tab, R.id.nb)).startsWith("fish & chips,"));
    }

    @Test
    public void typedUrlOpensAsAPageNotASearch() {
        TabFragment tab = tab(main);
        type(tab, "example.com/watch");
        assertEquals("https://example.com/watch", loaded(tab));
        // The second child of di is shown once a page is loading.
        assertEquals(View.VISIBLE, ((ViewGroup) tab.getView().findViewById(R.id.di)).getChildAt(1).getVisibility());
        idle();
        // Pages that are opened directly are not added to search history.
        assertEquals(0, db.getSearchEntityDao().count());
    }

    @Test
    public void searchHistoryKeepsTheTenNewestFirstAndClears() {
        TabFragment tab = tab(main);
        // Twelve searches, with q3 repeated last; each waits until its own query heads the list so
        // that the order is fixed.
        for (String q : "q0 q1 q2 q3 q4 q5 q6 q7 q8 q9 q10 q3".split(" ")) {
            type(tab, q);
            waitFor(() -> titles(list(tab, R.id.nb)).startsWith(q + ","));
        }
        // Worked order: q3 moves to the front instead of repeating, then q10 down to q4, then q2
        // and q1. With 11 distinct queries and a cap of ten, the oldest, q0, is dropped.
        assertEquals("q3,q10,q9,q8,q7,q6,q5,q4,q2,q1,", titles(list(tab, R.id.nb)));
        assertEquals(10, db.getSearchEntityDao().count());

        // qp clears the search history, both the list and the table.
        tab.getView().findViewById(R.id.qp).performClick();
        waitFor(() -> list(tab, R.id.nb).getItemCount() == 0);
        assertEquals(0, db.getSearchEntityDao().count());
    }

    @Test
    public void pageTitlesMakeHistoryKeptAtAHundredAndClearable() {
        HistoryEneityDao dao = db.getHistoryEneityDao();
        // Fills history to 100 rows with times 1000 to 1099, so old0 is the oldest row and old99
        // the newest.
        for (int i = 0; i < 100; i++) {
            dao.insert(new HistoryEneity(null, "old" + i, "https://old.example/" + i, 1000 + i));
        }
        TabFragment tab = tab(main);
        type(tab, "https://video.example/a");
        page(tab, "https://video.example/a", "Video A");
        // The new title goes in first and the count stays at 100 because the oldest row, old0, is
        // dropped.
        waitFor(() -> titles(list(tab, R.id.n8)).startsWith("Video A,old99,"));
        assertEquals(100, dao.count());
        assertEquals(0, dao.queryBuilder().where(HistoryEneityDao.Properties.Title.eq("old0")).count());
        // A revisit updates its row instead of adding one.
        List<?> shown = list(tab, R.id.n8).getData();
        page(tab, "https://video.example/a", "Video A2");
        // The shown row takes the new title in place before the updated list arrives.
        waitFor(() -> list(tab, R.id.n8).getData() != shown && titles(list(tab, R.id.n8)).startsWith("Video A2,old99,"));
        assertEquals(100, dao.count());

        // qq clears page history, both the list and the table.
        tab.getView().findViewById(R.id.qq).performClick();
        waitFor(() -> list(tab, R.id.n8).getItemCount() == 0);
        assertEquals(0, dao.count());
    }

    @Test
    public void typingSuggestsFromHistoryAndATapOpensIt() {
        // Eight Clip rows with times 1000 to 1007, then a later row that does not match the typed
        // text.
        for (int i = 0; i < 8; i++) {
            db.getHistoryEneityDao().insert(new HistoryEneity(null, "Clip " + i, "https://clips.example/" + i, 1000 + i));
        }
        db.getHistoryEneityDao().insert(new HistoryEneity(null, "News", "https://news.example/", 5000));
        TabFragment tab = tab(main);
        tab.getView().findViewById(R.id.rq).performClick();
        ((EditText) tab.getView().findViewById(R.id.f4)).setText("Clip");
        waitFor(() -> list(tab, R.id.n_).getItemCount() > 0);
        // At most six suggestions, newest first: Clip 7 down to Clip 2. News is the newest row but
        // does not contain Clip.
        assertEquals("Clip 7,Clip 6,Clip 5,Clip 4,Clip 3,Clip 2,", titles(list(tab, R.id.n_)));

        // Row 1 is Clip 6, so tapping it loads that row's URL.
        row(tab.getView().findViewById(R.id.n_), 1).performClick();
        assertEquals("https://clips.example/6", loaded(tab));
    }

    @Test
    public void hotSearchesShowOnTheHomeTabAndATapSearchesIt() {
        TabFragment tab = tab(main);
        // The hot words come from the replacement server, so the test waits until the list fills.
        waitFor(() -> list(tab, R.id.n9).getItemCount() > 0);
        View hot = row(tab.getView().findViewById(R.id.n9), 1);
        assertEquals("funny cats", ((TextView) hot.findViewById(R.id.r4)).getText().toString());
        hot.performClick();
        // The tapped word becomes the q parameter of the search URL that is loaded.
        assertEquals("funny cats", Uri.parse(loaded(tab)).getQueryParameter("q"));
    }

    @Test
    public void refreshBackAndHomeDriveThePage() {
        TabFragment tab = tab(main);
        WebView web = web(tab);
        // Two pages are pushed into the WebView's history so that going back has a target.
        type(tab, "https://a.example/");
        page(tab, "https://a.example/", "A");
        type(tab, "https://b.example/");
        page(tab, "https://b.example/", "B");
        // j7 reloads the page once.
        tab.getView().findViewById(R.id.j7).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // A pull on the page reloads it; the spinner stops by itself.
        SmartRefreshLayout pull = tab.getView().findViewById(R.id.oc);
        pull.autoRefresh();
        // One second lets the pull reach Refreshing and reload again; three more seconds later it
        // is back to None without the test ending it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(RefreshState.Refreshing, pull.getState());
        assertEquals(2, shadowOf(web).getReloadInvocations());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(RefreshState.None, pull.getState());
        // f8if goes back in the WebView's history, from b.example to a.example.
        tab.getView().findViewById(R.id.f8if).performClick();
        assertEquals("https://a.example/", web.getUrl());
        // ix loads about:blank; the about:blank start and finish callbacks then restore the
        // address hint and hide di.
        tab.getView().findViewById(R.id.ix).performClick();
        assertEquals("about:blank", loaded(tab));
        shadowOf(web).getWebViewClient().onPageStarted(web, "about:blank", null);
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        assertEquals(main.getString(R.string.search_hint), ((TextView) tab.getView().findViewById(R.id.rq)).getText().toString());
        assertEquals(View.INVISIBLE, tab.getView().findViewById(R.id.di).getVisibility());
    }

    @Test
    public void menuAddsAndRemovesTheBookmark() {
        TabFragment tab = tab(main);
        type(tab, "https://shows.example/");
        page(tab, "https://shows.example/", "Shows");
        // Counted first so the removal check does not depend on rows that were already there.
        long before = db.getCollEntityDao().count();
        // Menu position 3 toggles the bookmark: the first tap stores it with the page title, the
        // second removes it.
        menuItem(tab, 3);
        assertEquals("Shows", db.getCollEntityDao().queryBuilder()
                .where(CollEntityDao.Properties.Url.eq("https://shows.example/")).unique().getTitle());
        menuItem(tab, 3);
        assertEquals(before, db.getCollEntityDao().count());
    }

    @Test
    public void menuOpensBookmarksHistorySettingsAndSharesThePage() {
        TabFragment tab = tab(main);
        type(tab, "https://shows.example/");
        page(tab, "https://shows.example/", "Shows");
        // Menu positions 1, 2 and 7 each start the screen at the same index of screens; position 6
        // is checked separately as a share.
        int[] items = {1, 2, 7};
        Class<?>[] screens = {CollListActivity.class, HistoryListActivity.class, SettingActivity.class};
        for (int i = 0; i < items.length; i++) {
            menuItem(tab, items[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        menuItem(tab, 6);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the page title and its URL, joined by CRLF.
        assertEquals("Shows\r\nhttps://shows.example/", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pcModeGivesPagesTheDesktopAgentUntilTurnedOff() {
        TabFragment tab = tab(main);
        type(tab, "https://shows.example/");
        // The mobile agent is captured before PC mode changes it.
        String mobile = web(tab).getSettings().getUserAgentString();
        // Menu position 5 toggles PC mode: it sets PC_UA and reloads the page once.
        menuItem(tab, 5);
        assertEquals(CustomSettings.PC_UA, web(tab).getSettings().getUserAgentString());
        assertEquals(1, shadowOf(web(tab)).getReloadInvocations());
        // A tab opened while PC mode is on gets the desktop agent too.
        main.findViewById(R.id.ic).performClick();
        idle();
        assertEquals(CustomSettings.PC_UA, web(tab(main)).getSettings().getUserAgentString());
        // Turning the mode off from the new tab restores the mobile agent there.
        menuItem(tab(main), 5);
        assertEquals(mobile, web(tab(main)).getSettings().getUserAgentString());
        // The first tab, shown again, takes the agent of the mode now stored.
        TabsTest.openGrid(main, tab(main));
        // Grid row 0 is the first tab; assertSame proves the same fragment instance is shown
        // again.
        row(TabsTest.grid(main), 0).performClick();
        idle();
        assertSame(tab, tab(main));
        assertEquals(mobile, web(tab).getSettings().getUserAgentString());
    }

    @Test
    public void pageIconIsSavedAndShownInHistory() {
        TabFragment tab = tab(main);
        type(tab, "https://www.icons.example/page");
        page(tab, "https://www.icons.example/page", "Icons");
        // A solid red 16×16 bitmap, so that pixel (0, 0) later identifies it in the row.
        Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.RED);
        shadowOf(web(tab)).getWebChromeClient().onReceivedIcon(web(tab), icon);
        waitFor(() -> new File(main.getFilesDir(), "favicon/icons.example.png").isFile());
        // A new tab lists the history: the site's row shows the saved icon.
        main.findViewById(R.id.ic).performClick();
        idle();
        TabFragment next = tab(main);
        waitFor(() -> list(next, R.id.n8).getItemCount() > 0);
        ImageView shown = row(next.getView().findViewById(R.id.n8), 0).findViewById(R.id.iy);
        // The row's icon loads asynchronously, so the test polls until the drawable is the red
        // bitmap.
        waitFor(() -> shown.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(0, 0) == Color.RED);
    }

    static TabFragment tab(MainActivity main) {
        // tabCacheManager picks the fragment that is currently visible; the cast expects a
        // TabFragment.
        return (TabFragment) main.tabCacheManager.findVisibleFragment(main.getSupportFragmentManager());
    }

    static WebView web(TabFragment tab) {
        return tab.mAgentWeb.getWebCreator().getWebView();
    }

    /**
     * The shadow records the last URL passed to a load call, which is what the app asked for, not
     * a page that finished loading.
     */
    static String loaded(TabFragment tab) {
        return shadowOf(web(tab)).getLastLoadedUrl();
    }

    /** Taps the address bar, types text and presses the keyboard's search key. */
    static void type(TabFragment tab, String text) {
        tab.getView().findViewById(R.id.rq).performClick();
        EditText field = tab.getView().findViewById(R.id.f4);
        field.setText(text);
        // 3 is the search action code the keyboard's search key sends.
        field.onEditorAction(3);
        // Runs the posted work so the load has been requested before loaded() reads it.
        idle();
    }

    /** What the WebView reports for a page: it enters the page history, starts, gets its title. */
    static void page(TabFragment tab, String url, String title) {
        WebView web = web(tab);
        // The history entry makes getUrl and back behave as they would after a real load.
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
        idle();
    }

    static BaseQuickAdapter<?, ?> list(TabFragment tab, int id) {
        // The cast expects the RecyclerView's adapter to be a BaseQuickAdapter.
        return (BaseQuickAdapter<?, ?>) ((RecyclerView) tab.getView().findViewById(id)).getAdapter();
    }

    /** The titles of history or search rows, each followed by a comma. */
    static String titles(BaseQuickAdapter<?, ?> adapter) {
        StringBuilder out = new StringBuilder();
        for (Object item : adapter.getData()) {
            // Any item that is not a SearchEntity is cast to HistoryEneity, so any other item type
            // fails.
            out.append(item instanceof SearchEntity ? ((SearchEntity) item).getTitle() : ((HistoryEneity) item).getTitle()).append(',');
        }
        return out.toString();
    }

    /** The row at position, laid out as on the screen. */
    static View row(RecyclerView list, int position) {
        // A RecyclerView that is not laid out has no view holders and the lookup returns null;
        // measuring at 1080×1920 gives holders to the rows that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static <T extends View> T popupView(int id) {
        // Reads only the most recently shown popup, so call this after whatever opens the popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** Opens the tab's menu and taps the item at position. */
    static void menuItem(TabFragment tab, int position) {
        // io opens the menu popup, whose list na is laid out by row before the tap.
        tab.getView().findViewById(R.id.io).performClick();
        row(popupView(R.id.na), position).performClick();
        idle();
    }
}
