/*
 * Drives the bookmarks list, its editor and the history list the way a user would: reading
 * RecyclerView rows, tapping row option popups, and checking the greenDAO tables, the clipboard,
 * share chooser intents and the LoadUrlEvent posted on EventBus. The test instance subscribes to
 * EventBus in setUp to collect those events, and tearDown unregisters it and destroys every
 * activity that open built.
 */
package com.video.taptapdownloader.videodownloader.tapfree;

import static com.video.taptapdownloader.videodownloader.tapfree.TestHost.idle;
import static com.video.taptapdownloader.videodownloader.tapfree.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.video.taptapdownloader.videodownloader.tapfree.base.BaseApp;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.CollEntity;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.CollEntityDao;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.HistoryEneity;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.HistoryEneityDao;
import com.video.taptapdownloader.videodownloader.tapfree.event.LoadUrlEvent;
import com.video.taptapdownloader.videodownloader.tapfree.ui.CollListActivity;
import com.video.taptapdownloader.videodownloader.tapfree.ui.EditCollActivity;
import com.video.taptapdownloader.videodownloader.tapfree.ui.HistoryListActivity;
import com.video.taptapdownloader.videodownloader.tapfree.utils.TimeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Jobs 7 and 8: the bookmarks and history screens, used as a user does. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksHistoryTest {

    /**
     * Events received by onLoad; assertLoaded expects exactly one and then clears the list.
     */
    private final List<LoadUrlEvent> loads = new ArrayList<>();
    /**
     * Every controller built by open, so that tearDown can destroy them all.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Subscribe
    public void onLoad(LoadUrlEvent event) {
        loads.add(event);
    }

    @Before
    public void setUp() {
        TestHost.startProviders();
        // EventBus throws on registering an object that has no @Subscribe method; onLoad is that
        // method here.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    @Test
    public void bookmarksSeededOpenedCopiedSharedEditedDeleted() {
        CollEntityDao dao = BaseApp.getInstance().getDaoSession().getCollEntityDao();
        // Waits for the eight default bookmarks to appear as rows.
        CollListActivity list = open(CollListActivity.class, null, 8);
        // newest first: the last of the eight defaults BaseApp seeds heads the list
        assertEquals("Youtube", rowText(list, 0, R.id.r4));
        // Position 7, the last row, is the first default seeded.
        assertEquals("https://www.dailymotion.com", rowText(list, 7, R.id.rq));
        assertEquals(8, dao.count());

        // After the qs entry on row 1 the clipboard must hold that row's URL and the success toast
        // must show.
        options(list, 1, R.id.qs);
        assertCopied(list, "https://www.instagram.com");
        options(list, 1, R.id.rg);
        assertShared(list, "https://www.instagram.com");

        // The qx entry starts the editor; the recorded intent is replayed into open, and 0 rows
        // means no list wait.
        options(list, 1, R.id.qx);
        EditCollActivity editor = open(EditCollActivity.class, shadowOf(list).getNextStartedActivity(), 0);
        EditText name = editor.findViewById(R.id.f3);
        assertEquals("Instagram", name.getText().toString());
        // An empty name must be rejected: saving leaves the editor open.
        name.setText("");
        editor.findViewById(R.id.ql).performClick();
        assertFalse(editor.isFinishing());
        name.setText("Insta");
        ((EditText) editor.findViewById(R.id.f0)).setText("https://insta.example/");
        editor.findViewById(R.id.ql).performClick();
        assertTrue(editor.isFinishing());
        // The list's row 1 shows the new name without reopening the screen.
        assertEquals("Insta", rowText(list, 1, R.id.r4));
        CollEntity edited = (CollEntity) adapterOf(list).getItem(1);
        // detachAll clears greenDAO's identity scope, so load reads the URL from the database and
        // not from the cached entity.
        dao.detachAll();
        assertEquals("https://insta.example/", dao.load(edited.getId()).getUrl());
        assertEquals(8, dao.count());

        // Deleting row 0 shifts Insta to the top; the database count may drop later, hence the
        // waitFor.
        options(list, 0, R.id.qr);
        assertEquals("Insta", rowText(list, 0, R.id.r4));
        waitFor(() -> dao.count() == 7);

        // The r6 entry must post a new-tab load and close the list.
        options(list, 0, R.id.r6);
        assertLoaded("https://insta.example/", true, list);
        CollListActivity again = open(CollListActivity.class, null, 7);
        // A plain row tap loads in the current tab; with one default deleted, position 4 holds the
        // tumblr bookmark.
        rowView(again, 4).performClick();
        assertLoaded("https://www.tumblr.com/", false, again);
        // With the table empty, open is passed 0 rows, so it does not wait and the empty view must
        // show.
        dao.deleteAll();
        assertEmptyShown(open(CollListActivity.class, null, 0));
    }

    @Test
    public void historyGroupedByDayOpenedCopiedSharedDeletedCleared() {
        HistoryEneityDao dao = BaseApp.getInstance().getDaoSession().getHistoryEneityDao();
        // Pinning the time to noon keeps today minus 1000 ms on the same day and today minus 24
        // hours on the day before, whatever the hour the test runs.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        long today = noon.getTimeInMillis();
        long yesterday = today - 24L * 3600 * 1000;
        dao.insert(new HistoryEneity(null, "Old", "https://old.example/", yesterday));
        dao.insert(new HistoryEneity(null, "A", "https://a.example/", today - 1000));
        dao.insert(new HistoryEneity(null, "B", "https://b.example/", today));

        // Five rows: three entries plus two day headers, the newest day first and the newest entry
        // first within a day.
        HistoryListActivity list = open(HistoryListActivity.class, null, 5);
        assertEquals(TimeUtils.getStrTimeLanguage(list, today), rowText(list, 0, R.id.r4));
        assertEquals("B", rowText(list, 1, R.id.r4));
        assertEquals("A", rowText(list, 2, R.id.r4));
        assertEquals(TimeUtils.getStrTimeLanguage(list, yesterday), rowText(list, 3, R.id.r4));
        assertEquals("https://old.example/", rowText(list, 4, R.id.rq));
        // Tapping a header must post no event and must leave the screen open.
        rowView(list, 0).performClick(); // a day header opens nothing
        assertTrue(loads.isEmpty());
        assertFalse(list.isFinishing());

        options(list, 2, R.id.qs);
        assertCopied(list, "https://a.example/");
        options(list, 2, R.id.rg);
        assertShared(list, "https://a.example/");
        // Deleting A (row 2) leaves today's header, B, yesterday's header and Old, so Old moves up
        // to row 3.
        options(list, 2, R.id.qt);
        assertEquals("Old", rowText(list, 3, R.id.r4));
        waitFor(() -> dao.count() == 2);

        options(list, 1, R.id.r6);
        assertLoaded("https://b.example/", true, list);
        // The reopened list shows the two remaining entries under their two headers; row 3 is Old.
        HistoryListActivity again = open(HistoryListActivity.class, null, 4);
        rowView(again, 3).performClick();
        assertLoaded("https://old.example/", false, again);

        HistoryListActivity third = open(HistoryListActivity.class, null, 4);
        // The qu entry, tapped on any row, must empty both the list and the table.
        options(third, 1, R.id.qu);
        assertEquals(0, adapterOf(third).getData().size());
        assertEmptyShown(third);
        waitFor(() -> dao.count() == 0);
    }

    /** Opens the screen and waits until its list shows rows rows (none for screens without one). */
    private <T extends Activity> T open(Class<T> type, Intent intent, int rows) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        T a = c.get();
        // rows of 0 skips waiting, for screens without a list or an empty one.
        waitFor(() -> rows == 0 || adapterOf(a).getData().size() == rows);
        return a;
    }

    private static BaseQuickAdapter<?, ?> adapterOf(Activity a) {
        // All the screens here keep their list under the same id, na.
        return (BaseQuickAdapter<?, ?>) ((RecyclerView) a.findViewById(R.id.na)).getAdapter();
    }

    private static View rowView(Activity a, int position) {
        // Idling first lets pending layout bind the holders; findViewHolderForAdapterPosition
        // returns null for a position that is not laid out.
        idle();
        return ((RecyclerView) a.findViewById(R.id.na)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(Activity a, int position, int id) {
        return ((TextView) rowView(a, position).findViewById(id)).getText().toString();
    }

    /** Taps the row's options button, then the given entry of the popup that opens. */
    private static void options(Activity a, int position, int entry) {
        // Taps the row's it view, which opens the popup whose entries are looked up next.
        rowView(a, position).findViewById(R.id.it).performClick();
        popup().findViewById(entry).performClick();
        idle();
    }

    /** The list shows its empty view in place of rows. */
    private static void assertEmptyShown(Activity a) {
        // The empty view stands at adapter position 0, with its label as the first child; both
        // screens use the same label.
        TextView empty = (TextView) ((ViewGroup) rowView(a, 0)).getChildAt(0);
        assertEquals(a.getString(R.string.label_no_history), empty.getText().toString());
    }

    private static void assertCopied(Activity a, String url) {
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's first item must carry the URL as a URI.
        assertEquals(url, cm.getPrimaryClip().getItemAt(0).getUri().toString());
        assertEquals(a.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
    }

    private static void assertShared(Activity a, String url) {
        // Sharing goes through a chooser whose wrapped intent is stored in EXTRA_INTENT; the text
        // only has to end with the URL, so a prefix is allowed.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(url));
    }

    private void assertLoaded(String url, boolean newTab, Activity from) {
        assertEquals(1, loads.size());
        assertEquals(url, loads.get(0).getUrl());
        assertEquals(newTab, loads.get(0).isNewTab());
        // Loading a URL must also close the screen that asked for it.
        assertTrue(from.isFinishing());
        loads.clear();
    }

    /** The content of the popup window shown last. */
    static View popup() {
        idle();
        // Robolectric's shadow application keeps the popup window shown most recently.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}
