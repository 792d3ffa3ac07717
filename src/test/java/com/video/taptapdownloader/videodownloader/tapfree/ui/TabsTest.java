/*
 * Robolectric tests that drive MainActivity's tabs through clicks, swipes and intents. Each checks
 * the outcome in three places: the tab grid, the tab fragments' hidden state and the stored
 * TabEntity rows. Each test builds a fresh activity after setUp has started a local server and the
 * providers. Pages are moved with BrowserTest's helpers, and idle() follows each action so queued
 * main-thread work runs before the next assertion. openGrid must be given the current tab, because
 * the button it taps is looked up in that tab's view.
 */
package com.video.taptapdownloader.videodownloader.tapfree.ui;

import static com.video.taptapdownloader.videodownloader.tapfree.TestHost.idle;
import static com.video.taptapdownloader.videodownloader.tapfree.ui.BrowserTest.loaded;
import static com.video.taptapdownloader.videodownloader.tapfree.ui.BrowserTest.page;
import static com.video.taptapdownloader.videodownloader.tapfree.ui.BrowserTest.popupView;
import static com.video.taptapdownloader.videodownloader.tapfree.ui.BrowserTest.row;
import static com.video.taptapdownloader.videodownloader.tapfree.ui.BrowserTest.tab;
import static com.video.taptapdownloader.videodownloader.tapfree.ui.BrowserTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.TestHost;
import com.video.taptapdownloader.videodownloader.tapfree.base.BaseApp;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.TabEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import replacementserver.ReplacementServer;

/** Tabs of the browser screen: opened, switched, closed and kept across a restart. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    /**
     * Started anew before every test and stopped after it, so no test reaches another test's
     * server.
     */
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        // Both run before each test and so ahead of any activity build, ready when setup() creates
        // the activity.
        server = TestHost.startServer();
        TestHost.startProviders();
    }

    @After
    public void tearDown() {
        // JUnit runs this even when the test failed, so the server is stopped before the next
        // setUp starts another.
        server.stop();
    }

    @Test
    public void tabsOpenSwitchCloseAndCloseAll() {
        // setup() takes the activity through create, start and resume; idle() then drains what
        // those steps posted.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        TabFragment first = tab(main);
        type(first, "https://one.example/");
        page(first, "https://one.example/", "One");
        // A click on ic is expected to add a second tab and make it current, which the next three
        // assertions check.
        main.findViewById(R.id.ic).performClick();
        idle();
        TabFragment second = tab(main);
        // The grid's adapter already counts both tabs before the grid is ever opened.
        assertEquals(2, grid(main).getAdapter().getItemCount());
        assertEquals(true, first.isHidden());

        // The grid marks the current tab; a tap on another tab shows that one.
        openGrid(main, second);
        // Row 1 holds the current second tab, so its s3 view is expected visible; after the
        // switch, the checks below expect s3 visible only in row 0.
        assertEquals(View.VISIBLE, row(grid(main), 1).findViewById(R.id.s3).getVisibility());
        row(grid(main), 0).performClick();
        idle();
        // assertSame rather than equals: the switch must show the same fragment instance again,
        // not a rebuilt one.
        assertSame(first, tab(main));
        assertEquals(true, second.isHidden());
        // The grid is reopened from first, since first is now the current tab.
        openGrid(main, first);
        assertEquals(View.VISIBLE, row(grid(main), 0).findViewById(R.id.s3).getVisibility());
        assertEquals(View.INVISIBLE, row(grid(main), 1).findViewById(R.id.s3).getVisibility());

        // A closed tab's video probing stops with it.
        int sniffers = snifferThreads();
        // The thread count is taken before the close so the drop is measured against threads left
        // by other tabs or tests.
        row(grid(main), 1).findViewById(R.id.iq).performClick();
        idle();
        assertEquals(1, grid(main).getAdapter().getItemCount());
        // waitFor polls because the probe threads end asynchronously; the close must end at least
        // three, e.g. 7 before means at most 4 after.
        TestHost.waitFor(() -> snifferThreads() <= sniffers - 3);
        // The closed tab's stored entity is removed as well, leaving one row.
        assertEquals(1, BaseApp.getInstance().getDaoSession().getTabEntityDao().count());

        // A swipe on the current tab in the grid closes it and shows the one before.
        main.findViewById(R.id.ic).performClick();
        idle();
        // The tab just added is current and sits in row 1, so the swipe below targets the current
        // tab.
        openGrid(main, tab(main));
        swipe(grid(main), row(grid(main), 1));
        assertEquals(1, grid(main).getAdapter().getItemCount());
        // One tab both in the grid and in storage, and the shown tab is first again, the one
        // before the swiped tab.
        assertEquals(1, BaseApp.getInstance().getDaoSession().getTabEntityDao().count());
        assertSame(first, tab(main));

        // Close all, confirmed in its popup, leaves one blank tab.
        ((View) main.findViewById(R.id.ic).getParent()).findViewById(R.id.iq).performClick();
        // popupView searches popup windows only, so this finds re in the confirmation popup the
        // previous click opened.
        popupView(R.id.re).performClick();
        idle();
        assertEquals(1, grid(main).getAdapter().getItemCount());
        List<TabEntity> stored = BaseApp.getInstance().getDaoSession().getTabEntityDao().loadAll();
        assertEquals(1, stored.size());
        // The blank tab left after closing all is stored with no URL.
        assertNull(stored.get(0).getUrl());
    }

    @Test
    public void anEleventhTabTakesThePlaceOfTheOldest() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        type(tab(main), "https://one.example/");
        page(tab(main), "https://one.example/", "One");
        // Ten clicks ask for ten more tabs, eleven with the first, yet the counts below stay at
        // ten, so one tab was dropped.
        for (int i = 0; i < 10; i++) {
            main.findViewById(R.id.ic).performClick();
            idle();
        }
        assertEquals(10, BaseApp.getInstance().getDaoSession().getTabEntityDao().count());
        openGrid(main, tab(main));
        assertEquals(10, grid(main).getAdapter().getItemCount());
        // The newest tab lands in the last row, index 9, and is the current one.
        assertEquals(View.VISIBLE, row(grid(main), 9).findViewById(R.id.s3).getVisibility());
        // Row 0 no longer carries the title One, so the tab dropped was the oldest, the one that
        // had loaded the page.
        assertNotEquals("One", ((TextView) row(grid(main), 0).findViewById(R.id.r4)).getText().toString());
    }

    @Test
    public void tabsAreKeptAcrossARestartAndAJumpUrlOpensInTheCurrentTab() {
        // The controller is kept, not just the activity, so this instance can be paused, stopped
        // and destroyed before a second is built.
        ActivityController<MainActivity> before = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        type(tab(before.get()), "https://one.example/");
        page(tab(before.get()), "https://one.example/", "One");
        before.get().findViewById(R.id.ic).performClick();
        idle();
        type(tab(before.get()), "https://two.example/");
        page(tab(before.get()), "https://two.example/", "Two");
        before.pause().stop().destroy();

        ActivityController<MainActivity> after = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = after.get();
        idle();
        int shown = 0;
        // Of all restored TabFragments exactly one may be visible; the others must be hidden.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            shown += f instanceof TabFragment && !f.isHidden() ? 1 : 0;
        }
        assertEquals(1, shown);
        // The visible tab is the one that was current before the restart, with its page loaded
        // again.
        assertEquals("https://two.example/", loaded(tab(main)));
        openGrid(main, tab(main));
        // Row order survives the restart: the older tab, titled One, stays in row 0 and is not
        // current.
        assertEquals("One", ((TextView) row(grid(main), 0).findViewById(R.id.r4)).getText().toString());
        assertEquals(View.INVISIBLE, row(grid(main), 0).findViewById(R.id.s3).getVisibility());
        assertEquals(View.VISIBLE, row(grid(main), 1).findViewById(R.id.s3).getVisibility());

        // onNewIntent is called directly, as the system would for an activity already running,
        // with the link in the jumpurl extra.
        Intent jump = new Intent(main, MainActivity.class).putExtra("jumpurl", "https://jump.example/v");
        main.onNewIntent(jump);
        idle();
        assertEquals("https://jump.example/v", loaded(tab(main)));
        // Still two tabs: the link replaced the current tab's page instead of opening another tab.
        assertEquals(2, grid(main).getAdapter().getItemCount());

        // Started with a link, the restored current tab opens it.
        after.pause().stop().destroy();
        // jump is the same Intent object with jumpurl overwritten, now handed to a fresh activity
        // as its starting intent.
        main = Robolectric.buildActivity(MainActivity.class, jump.putExtra("jumpurl", "https://jump.example/w")).setup().get();
        idle();
        assertEquals("https://jump.example/w", loaded(tab(main)));
        // Again two tabs, so the link went into the restored current tab rather than a new one.
        assertEquals(2, grid(main).getAdapter().getItemCount());
    }

    private static int snifferThreads() {
        // Counts every live thread in the JVM whose name starts with VideoSniffer-, whichever tab
        // or test started it.
        return (int) Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("VideoSniffer-")).count();
    }

    static RecyclerView grid(MainActivity main) {
        // The RecyclerView with id nc; the tests treat its adapter's item count as the number of
        // tabs.
        return main.findViewById(R.id.nc);
    }

    /** A finger dragged across the row, past half the grid's width, and lifted. */
    static void swipe(RecyclerView grid, View row) {
        // The gesture starts at the centre of the row.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 10 ms apart, each 80 px further right, so after 100 ms the finger is 800 px
        // from where it went down.
        for (int i = 1; i <= 10; i++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + i * 80, y, 0));
        }
        // The lift comes 10 ms after the last move, at the same x + 800.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + 800, y, 0));
        // A second of main-looper time lets the swipe's animations and the work they post finish
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the tab-count button and lets the page shrink onto the grid. */
    static void openGrid(MainActivity main, TabFragment tab) {
        tab.getView().findViewById(R.id.iu).performClick();
        // 400 ms advances the paused main looper's clock far enough for the transition's posted
        // frames to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Checked here so every caller fails at this point if the tap did not bring up the grid.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.gs).getVisibility());
    }
}
