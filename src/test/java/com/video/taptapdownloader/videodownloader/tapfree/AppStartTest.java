/*
 * Checks app start-up under Robolectric: the application object is BaseApp's instance, the
 * launcher intent targets FirstStartActivity, its tvStart view is visible, and tapping it starts
 * SecondStartActivity.
 */
package com.video.taptapdownloader.videodownloader.tapfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.video.taptapdownloader.videodownloader.tapfree.base.BaseApp;
import com.video.taptapdownloader.videodownloader.tapfree.ui.FirstStartActivity;
import com.video.taptapdownloader.videodownloader.tapfree.ui.SecondStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsAtFirstStartActivityWithItsStartButton() {
        assertSame(RuntimeEnvironment.getApplication(), BaseApp.getInstance());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(FirstStartActivity.class.getName(), launch.getComponent().getClassName());

        FirstStartActivity first = Robolectric.buildActivity(FirstStartActivity.class, launch).setup().get();
        View start = first.findViewById(R.id.tvStart);
        assertTrue(start.isShown());
        // Robolectric does not launch the next activity; the intent is recorded and read back
        // below through the shadow.
        start.performClick();
        assertEquals(SecondStartActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
    }
}
