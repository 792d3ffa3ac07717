/*
 * Checks how the app reacts to its remote server, using a ReplacementServer that serves copies of
 * stub data plus two generated config files. The server starts once for the class. Before each
 * test the application's config must arrive, and after each test the server address property is
 * restored, because one test points it at a closed port. The tests cover the tutorial page and the
 * mandatory update dialog that the config turns on, and the no-video report posted to the server.
 * They also check that when every call fails, screens and the loaded config stay as they were.
 */
package com.video.taptapdownloader.videodownloader.tapfree;

import static com.video.taptapdownloader.videodownloader.tapfree.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.video.taptapdownloader.videodownloader.tapfree.base.BaseApp;
import com.video.taptapdownloader.videodownloader.tapfree.base.Constants;
import com.video.taptapdownloader.videodownloader.tapfree.ui.FeedbackActivity;
import com.video.taptapdownloader.videodownloader.tapfree.ui.JiaochengActivity;
import com.video.taptapdownloader.videodownloader.tapfree.ui.MainActivity;
import com.video.taptapdownloader.videodownloader.tapfree.ui.popup.NoVideoPopup;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import replacementserver.ReplacementServer;

/** BaseApp.onCreate asks for the config before each test, so the server starts before the application. */
@RunWith(RobolectricTestRunner.class)
public class ServersTest {

    /**
     * The report must carry this address back both into the dialog and into the url field the
     * server records.
     */
    private static final String PAGE = "https://video.example/watch/1";
    private static ReplacementServer server;
    /**
     * Read once the server is up and kept so restoreSetting can undo the closed-port address that
     * unreachableServerChangesNothing sets.
     */
    private static String base;
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws IOException {
        // Stubs are copied into a fresh temporary directory so the config files written next never
        // touch the stub folder; if that folder is missing, listFiles returns null and the loop
        // fails at once.
        File data = Files.createTempDirectory("servers").toFile();
        for (File f : new File("stubs/replacementserver/data").listFiles()) {
            Files.copy(f.toPath(), new File(data, f.getName()).toPath());
        }
        // en-US gets first.json (default update text), en-GB first-GB.json (its own text).
        writeConfig(new File(data, "first.json"), "");
        writeConfig(new File(data, "first-GB.json"), "Version 2.0 is required");
        server = TestHost.startServer(data);
        base = System.getProperty(Constants.SERVER_SETTING);
    }

    /**
     * Every config written here has mandatory_up 1 and media_type 2. The text goes into
     * mandatory_content unescaped, so it must hold no quote or backslash. With an empty text the
     * dialog is expected to fall back to upgrade_message_default.
     */
    private static void writeConfig(File file, String text) throws IOException {
        Files.write(file.toPath(), ("{\"data\":{\"media_type\":2,\"ad_review\":0,\"ad_inter_time\":45,\"ad_reward\":0,"
                + "\"mandatory_up\":1,\"mandatory_content\":\"" + text + "\"}}").getBytes(StandardCharsets.UTF_8));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty(Constants.SERVER_SETTING);
    }

    @Before
    public void waitForConfig() throws InterruptedException {
        TestHost.startProviders();
        // Both written configs carry mandatory_up 1, so this polls until a served config has been
        // loaded into BaseApp.
        waitFor(() -> BaseApp.getInstance().getFirstInfo().getMandatory_up() == 1);
    }

    @After
    public void restoreSetting() {
        System.setProperty(Constants.SERVER_SETTING, base);
    }

    @Test
    public void configGivesFifthTutorialPageAndUpdateDialogWithDefaultText() {
        JiaochengActivity tutorial = Robolectric.buildActivity(JiaochengActivity.class).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.s7);
        // The config is expected to add a fifth tutorial page; item 4 is that last page, counted
        // from zero, selected without animation.
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(4, false);
        assertEquals(app.getString(R.string.success), ((TextView) tutorial.findViewById(R.id.r7)).getText().toString());
        assertTrue(StartScreensTest.shows(pager, app.getString(R.string.jiaocheng_5)));
        assertUncancellableUpdateDialog(app.getString(R.string.upgrade_message_default));
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void updateDialogShowsTheConfigsText() {
        assertUncancellableUpdateDialog("Version 2.0 is required");
    }

    private void assertUncancellableUpdateDialog(String message) {
        // Starting MainActivity should show the update dialog; getLatestDialog picks the most
        // recent dialog Robolectric recorded.
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog must stay up after its positive button is tapped, just as it cannot be
        // cancelled.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void noVideoReportPostedAndDialogThanks() throws Exception {
        View dialog = reportNoVideo(Robolectric.buildActivity(MainActivity.class).setup().get());
        TextView title = dialog.findViewById(R.id.rp);
        // The report's reply arrives off the main thread, so the title is polled until it turns
        // into the thanks text.
        waitFor(() -> app.getString(R.string.thanks_feed).equals(title.getText().toString()));
        assertEquals(PAGE, ((TextView) dialog.findViewById(R.id.rn)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.r8).getVisibility());
        // received lists each request's parameters in arrival order, and the last one sent to the
        // feedback-url path must hold PAGE.
        assertEquals(PAGE, last(server.received("/Videodw/feedbackurl")).get("url"));
    }

    @Test
    public void unreachableServerChangesNothing() throws Exception {
        // Binding port 0 picks a free port, and closing the socket at the end of the try leaves
        // nothing listening there, so calls to that address are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(Constants.SERVER_SETTING, "http://127.0.0.1:" + closed.getLocalPort());
        }
        // Asks for the config again, this time against the closed port.
        BaseApp.getInstance().requestKaiguan();
        sendFeedback();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View dialog = reportNoVideo(main);
        View progress = dialog.findViewById(R.id.mh);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The report's failure hides the progress; the other calls failed as fast.
        waitFor(() -> progress.getVisibility() != View.VISIBLE);
        // Gives the other failed calls time to post their callbacks, which idleMainLooper then
        // runs before the assertions.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();

        assertNotEquals(app.getString(R.string.thanks_feed), ((TextView) dialog.findViewById(R.id.rp)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.r8).getVisibility());
        assertFalse(ShadowToast.showedToast(app.getString(R.string.feedback_toast3)));
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.n9)).getAdapter().getItemCount());
        // These are the values from the config loaded before the test, so the failed request
        // replaced nothing.
        assertEquals(1, BaseApp.getInstance().getFirstInfo().getMandatory_up());
        assertEquals(2, BaseApp.getInstance().getFirstInfo().getMedia_type());
    }

    private void sendFeedback() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.f2)).setText("Downloads stop at 99%");
        ((EditText) feedback.findViewById(R.id.f1)).setText("me@mail.example");
        feedback.findViewById(R.id.qy).performClick();
    }

    /** Shows the browser's no-video dialog for PAGE and taps OK; returns the dialog's view. */
    private View reportNoVideo(MainActivity main) {
        NoVideoPopup popup = new NoVideoPopup(main, PAGE);
        popup.showPopupWindow();
        popup.getContentView().findViewById(R.id.r8).performClick();
        return popup.getContentView();
    }

    private static Map<String, String> last(List<Map<String, String>> requests) {
        // Fails with an assertion message rather than an index error when the server received
        // nothing.
        assertFalse(requests.isEmpty());
        return requests.get(requests.size() - 1);
    }
}
