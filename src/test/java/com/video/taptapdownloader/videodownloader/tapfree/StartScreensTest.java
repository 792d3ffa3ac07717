/*
 * Checks the tutorial pager and both start screens by clicking their views and reading which
 * activity each click started, with assertStarted and assertRateAndShare from SettingsTest. The
 * tutorial test pages forward and back through four pages, then checks that the final tap finishes
 * it and starts FirstStartActivity while back on a fresh tutorial starts nothing. shows is a
 * static search over a pager's child views.
 */
package com.video.taptapdownloader.videodownloader.tapfree;

import static com.video.taptapdownloader.videodownloader.tapfree.SettingsTest.assertRateAndShare;
import static com.video.taptapdownloader.videodownloader.tapfree.SettingsTest.assertStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pesonal.adsdk.thankyou;
import com.video.taptapdownloader.videodownloader.tapfree.ui.FirstStartActivity;
import com.video.taptapdownloader.videodownloader.tapfree.ui.JiaochengActivity;
import com.video.taptapdownloader.videodownloader.tapfree.ui.MainActivity;
import com.video.taptapdownloader.videodownloader.tapfree.ui.PrivacyActivity;
import com.video.taptapdownloader.videodownloader.tapfree.ui.SecondStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1 and 16: the tutorial pages and the start screens' buttons. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    @Test
    public void tutorialHasFourPagesThenLeadsToTheStartScreenOnce() {
        JiaochengActivity t = Robolectric.buildActivity(JiaochengActivity.class).setup().get();
        ViewPager pager = t.findViewById(R.id.s7);
        View previous = t.findViewById(R.id.j6);
        TextView next = t.findViewById(R.id.r7);
        assertEquals(4, pager.getAdapter().getCount());
        // On page 0 the previous control is gone; three next taps then reach index 3, where the
        // next label becomes the success string and previous shows.
        assertEquals(View.GONE, previous.getVisibility());

        next.performClick();
        next.performClick();
        next.performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(t.getString(R.string.success), next.getText().toString());
        assertEquals(View.VISIBLE, previous.getVisibility());
        // Stepping back to index 2 brings the next label back, so two more taps are needed: one to
        // reach index 3, one to finish.
        previous.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(t.getString(R.string.next), next.getText().toString());
        next.performClick();
        next.performClick();
        assertTrue(t.isFinishing());
        assertStarted(t, FirstStartActivity.class.getName());

        JiaochengActivity again = Robolectric.buildActivity(JiaochengActivity.class).setup().get();
        // Back finishes the tutorial without starting FirstStartActivity, unlike the final next
        // tap.
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void startScreensLeadToTheBrowserAndOfferShareRatePrivacy() {
        FirstStartActivity first = Robolectric.buildActivity(FirstStartActivity.class).setup().get();
        // Back on the first start screen leads to thankyou rather than just closing.
        first.onBackPressed();
        assertStarted(first, thankyou.class.getName());

        SecondStartActivity second = Robolectric.buildActivity(SecondStartActivity.class).setup().get();
        second.findViewById(R.id.tvStart).performClick();
        assertStarted(second, MainActivity.class.getName());
        second.findViewById(R.id.ivPrivacy).performClick();
        assertStarted(second, PrivacyActivity.class.getName());
        // Passes the rate and share view ids to the shared check from SettingsTest.
        assertRateAndShare(second, R.id.ivRate, R.id.ivShare);
    }

    /**
     * True when any current child of pager holds an r4 view whose characters equal text; children
     * without r4 are skipped. Only pages attached as children are searched, not every page of the
     * adapter.
     */
    static boolean shows(ViewGroup pager, String text) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView name = pager.getChildAt(i).findViewById(R.id.r4);
            if (name != null && text.contentEquals(name.getText())) {
                return true;
            }
        }
        return false;
    }
}
