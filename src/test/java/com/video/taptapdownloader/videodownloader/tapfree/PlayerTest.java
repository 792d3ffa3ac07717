/*
 * Drives PlayActivity through its views and synthetic touches. open writes four small MP4 files
 * and their greenDAO rows, three finished and one not, starts the player on C and waits until
 * ExoPlayer is ready; each test calls it first. The tests then click controls, dispatch
 * MotionEvents, advance the main looper by set amounts, and read back player state, the system
 * music volume, window brightness and the drawable each button shows. Every gesture first sleeps
 * 210 ms, because a touch too soon after the last one is dropped.
 */
package com.video.taptapdownloader.videodownloader.tapfree;

import static com.video.taptapdownloader.videodownloader.tapfree.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.video.taptapdownloader.videodownloader.tapfree.adapter.PlayListAdapter;
import com.video.taptapdownloader.videodownloader.tapfree.base.BaseApp;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.VideoInfo;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.VideoInfoDao;
import com.video.taptapdownloader.videodownloader.tapfree.ui.PlayActivity;
import com.video.taptapdownloader.videodownloader.tapfree.view.MyPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 13: the player, opened from the downloads screen on one finished download. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Set by open, which every test calls before using it.
     */
    private ActivityController<PlayActivity> controller;
    private PlayActivity activity;
    private SimpleExoPlayer player;

    @Test
    public void playsFinishedDownloadsAsPlaylistFromTheTappedFile() throws Exception {
        open();
        // newest first, unfinished D left out; playback starts at C, the file tapped
        List<String> names = new ArrayList<>();
        for (VideoInfo v : ((PlayListAdapter) this.<RecyclerView>view(R.id.na).getAdapter()).getData()) {
            // Adds " played" to the rows stored with isLocked set.
            names.add(v.getFileName() + (v.getIsLocked() ? " played" : ""));
        }
        // Ordered B, C, A by download time (3000, 2000, 1000); only C is marked played, because it
        // is the one playing.
        assertEquals("[B, C played, A]", names.toString());
        // Window index 1 is C, the tapped file's place in that order.
        assertEquals(1, player.getCurrentWindowIndex());
        assertEquals("C", text(R.id.r4));
        assertEquals("C", text(R.id.r5));

        tap(160, 200); // shows the controller
        assertTrue(player.getPlayWhenReady());
        click(com.google.android.exoplayer2.ui.R.id.exo_pause);
        assertFalse(player.getPlayWhenReady());
        click(com.google.android.exoplayer2.ui.R.id.exo_play);
        assertTrue(player.getPlayWhenReady());
        // Next from index 1 moves to index 2, which is A.
        click(com.google.android.exoplayer2.ui.R.id.exo_next);
        assertEquals("A", text(R.id.r4));

        // j4 opens the list panel dd; 300 ms of looper time passes before its visibility is
        // checked.
        click(R.id.j4);
        idle(300);
        assertTrue(view(R.id.dd).isShown());
        RecyclerView list = view(R.id.na);
        // Row 2, A, the file now playing, shows its j3 view.
        assertTrue(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.j3).isShown());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(0, player.getCurrentWindowIndex());
        assertEquals("B", text(R.id.r5));
        // Once B has played, A, B and C are all stored as played; played sorts by name, so the
        // string is fixed.
        waitFor(() -> played().equals("[A, B, C]"));
        click(R.id.iz);
        idle(300);
        assertFalse(view(R.id.dd).isShown());

        // A drag that starts while the list is open only closes the list.
        click(R.id.j4);
        idle(300);
        long at = player.getCurrentPosition();
        // A 180 px horizontal drag would seek 100 s, so a position within 10 s proves that no seek
        // happened.
        swipe(60, 100, 240, 100, null);
        idle(300);
        assertFalse(view(R.id.dd).isShown());
        assertEquals(at, player.getCurrentPosition(), 10_000); // playing goes on; the drag would seek 100 s
    }

    @Test
    public void speedOptionsSetThePlaybackSpeedAndIcons() throws Exception {
        open();
        // Each speed option id is paired with the icon j a must then show.
        int[][] options = {{R.id.je, R.drawable.j9}, {R.id.jb, R.drawable.j0},
                {R.id.jc, R.drawable.j1}, {R.id.jd, R.drawable.j6}};
        float[] speeds = {0.5f, 1f, 1.5f, 2f};
        // Option i must set speeds[i] and close the k4 panel each time, so the panel is reopened
        // at the start of every pass.
        for (int i = 0; i < speeds.length; i++) {
            click(R.id.ja);
            idle(300);
            assertTrue(view(R.id.k4).isShown());
            click(options[i][0]);
            idle(300);
            assertEquals(speeds[i], player.getPlaybackParameters().speed, 0f);
            assertEquals(options[i][1], icon(R.id.ja));
            assertFalse(view(R.id.k4).isShown());
        }
    }

    @Test
    public void modeButtonCyclesRepeatAllShuffleRepeatOne() throws Exception {
        open();
        // Starting from repeat-all without shuffle (ik), four clicks give all plus shuffle, one,
        // all, then all plus shuffle again, so the cycle is seen to wrap.
        int[] repeat = {Player.REPEAT_MODE_ALL, Player.REPEAT_MODE_ONE, Player.REPEAT_MODE_ALL, Player.REPEAT_MODE_ALL};
        boolean[] shuffle = {true, false, false, true};
        int[] icons = {R.drawable.im, R.drawable.il, R.drawable.ik, R.drawable.im};
        assertEquals(Player.REPEAT_MODE_ALL, player.getRepeatMode());
        assertEquals(R.drawable.ik, icon(R.id.j5));
        for (int i = 0; i < icons.length; i++) {
            click(R.id.j5);
            assertEquals(repeat[i], player.getRepeatMode());
            assertEquals(shuffle[i], player.getShuffleModeEnabled());
            assertEquals(icons[i], icon(R.id.j5));
        }
    }

    @Test
    public void muteSilencesOnlyThePlayer() throws Exception {
        open();
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // A known system volume shows that mute changes only the player's own volume.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        click(R.id.j_);
        assertEquals(0f, player.getVolume(), 0f);
        assertEquals(R.drawable.in, icon(R.id.j_));
        assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        click(R.id.j_);
        assertEquals(1f, player.getVolume(), 0f);
        assertEquals(R.drawable.ir, icon(R.id.j_));
    }

    @Test
    public void swipesSeekSetVolumeAndBrightness() throws Exception {
        open();
        // The player sits 40 px below the window's top, as under a status bar.
        ((View) view(R.id.md).getParent()).setPadding(0, 40, 0, 0);
        idle(50);
        assertTrue(view(R.id.dj).isShown()); // first-play guide; the first touch closes it
        // a drag of half dp_360 (180 px here) is 100 s, half the volume range, 127 of 255 brightness
        long before = player.getCurrentPosition();
        // The position starts near zero, so 100 s ahead displays as 01:4x.
        swipe(60, 300, 240, 300, "01:4");
        assertFalse(view(R.id.dj).isShown());
        assertEquals(before + 100_000, player.getCurrentPosition(), 5000); // playing goes on meanwhile
        assertTrue(player.isPlaying());

        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // 5 + 7.5 truncates to 12, and 12 of a 15-step range is the 80% shown.
        swipe(220, 340, 220, 160, "Volume 80%"); // right side, up: 5 + 50 * 15 / 100
        assertEquals(12, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        swipe(220, 60, 220, 400, "Volume 0%"); // down 340 px: 12 - 94 * 15 / 100, clamped
        assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));

        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        // 227 / 255 is about 0.89, shown as 89%.
        swipe(80, 340, 80, 160, "Brightness 89%"); // left side, up: 100 + 127 = 227
        assertEquals(227 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void lockIgnoresSwipesUntilUnlocked() throws Exception {
        open();
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // jh locks the screen: the db controls hide and the j0 unlock button shows.
        click(R.id.jh);
        assertFalse(view(R.id.db).isShown());
        assertTrue(view(R.id.j0).isShown());
        long before = player.getCurrentPosition();
        // Neither swipe may change volume or position, and the gesture overlay mg must stay
        // hidden.
        swipe(220, 340, 220, 160, null);
        swipe(60, 300, 240, 300, null);
        assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(before, player.getCurrentPosition(), 1000);
        assertFalse(view(R.id.mg).isShown());

        // After unlocking, the same volume swipe works again: 5 becomes 12.
        click(R.id.j0);
        assertTrue(view(R.id.db).isShown());
        swipe(220, 340, 220, 160, "Volume 80%");
        assertEquals(12, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void rotateAndBackFollowTheOrientation() throws Exception {
        open();
        // jf only requests landscape; rotate then applies the matching configuration so the layout
        // reloads.
        click(R.id.jf);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        rotate("+land");
        // In landscape the list panel is dp_320 wide; in portrait it is dp_264 high.
        assertEquals(activity.getResources().getDimensionPixelOffset(R.dimen.dp_320), view(R.id.dd).getLayoutParams().width);
        click(R.id.f8if); // in landscape, back turns to portrait first
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
        rotate("+port");
        assertEquals(activity.getResources().getDimensionPixelOffset(R.dimen.dp_264), view(R.id.dd).getLayoutParams().height);
        click(R.id.f8if);
        assertTrue(activity.isFinishing());
    }

    /** Three finished downloads and one unfinished, then the player opened on C as XiazaiFragment opens it. */
    private void open() throws Exception {
        // Download times fix the list order; D is left unfinished so it must not be listed.
        row("A", 1000, true);
        row("B", 3000, true);
        VideoInfo c = row("C", 2000, true);
        row("D", 4000, false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class)
                .putExtra("INTENT_KEY1", TextUtils.isEmpty(c.getUri()) ? c.getPath() : c.getUri());
        controller = Robolectric.buildActivity(PlayActivity.class, intent).setup();
        activity = controller.get();
        MyPlayerView playerView = view(R.id.md);
        // The player is attached after setup, so the test waits for it first and then for
        // STATE_READY.
        waitFor(() -> playerView.getPlayer() != null);
        player = (SimpleExoPlayer) playerView.getPlayer();
        waitFor(() -> player.getPlaybackState() == Player.STATE_READY);
    }

    private static VideoInfo row(String name, long time, boolean finished) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_MOVIES), name + ".mp4");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 300-second file, so seeking 100 s stays within it.
            out.write(mp4(300));
        }
        VideoInfo v = new VideoInfo();
        v.setFileName(name);
        v.setType("mp4");
        v.setPath(file.getAbsolutePath());
        v.setDownloadTime(time);
        v.setIsCopySuccess(finished);
        BaseApp.getInstance().getDaoSession().getVideoInfoDao().insert(v);
        return v;
    }

    /** Names of the rows stored as played (isLocked), in id order. */
    private static String played() {
        List<String> names = new ArrayList<>();
        for (VideoInfo v : BaseApp.getInstance().getDaoSession().getVideoInfoDao().queryBuilder()
                .where(VideoInfoDao.Properties.IsLocked.eq(true)).orderAsc(VideoInfoDao.Properties.FileName).list()) {
            names.add(v.getFileName());
        }
        return names.toString();
    }

    private void rotate(String qualifiers) {
        // Changes the qualifiers and delivers the new configuration to the activity.
        RuntimeEnvironment.setQualifiers(qualifiers);
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
    }

    /** A finger drag across the screen; expectOverlay is the start of the text the gesture overlay shows mid-drag. */
    private void swipe(float x0, float y0, float x1, float y1, String expectOverlay) throws InterruptedException {
        pause();
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x0, y0);
        // Three moves at one, two and three thirds of the way; the overlay is checked before
        // ACTION_UP, while it is still showing.
        for (int i = 1; i <= 3; i++) {
            touch(down, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 3, y0 + (y1 - y0) * i / 3);
        }
        if (expectOverlay != null) {
            View overlay = view(R.id.mg);
            // The overlay shows its text in either rr or fy, whichever is visible.
            TextView shown = view(overlay.findViewById(R.id.rr).isShown() ? R.id.rr : R.id.fy);
            assertTrue(shown.getText() + " / " + expectOverlay, shown.getText().toString().startsWith(expectOverlay));
        }
        touch(down, MotionEvent.ACTION_UP, x1, y1);
        idle(50);
    }

    /** BaseActivity drops a touch that comes within 200 ms (wall clock) of the last one. */
    private static void pause() throws InterruptedException {
        // 210 ms is just over that 200 ms.
        Thread.sleep(210);
    }

    private void tap(float x, float y) throws InterruptedException {
        pause();
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        touch(down, MotionEvent.ACTION_UP, x, y);
        idle(400);
    }

    private void touch(long down, int action, float x, float y) {
        // Every event of one gesture shares its down time; metaState is 0.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
        // Advances one 16 ms frame after each event.
        idle(16);
    }

    private void click(int id) {
        View v = view(id);
        // A hidden control fails the test by name instead of being clicked.
        assertTrue("not shown: " + activity.getResources().getResourceEntryName(id), v.isShown());
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int icon(int id) {
        // Reads back the resource id the shadow drawable was created from.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V view(int id) {
        return (V) activity.findViewById(id);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A small real MP4 file: one H.263 video track of the given seconds, one sample a second. */
    private static byte[] mp4(int seconds) {
        // Boxes are laid out as ftyp, mdat, then moov; mdat holds one byte per sample and times
        // use a 1000-tick timescale, so durations are in ms.
        byte[] ftyp = box("ftyp", ascii("isom"), ints(0x200), ascii("isommp42"));
        byte[] mdat = box("mdat", new byte[seconds]);
        int ms = seconds * 1000;
        // One H263 sample entry at 320x240; stts gives every sample 1000 ticks, stsc puts all of
        // them in one chunk, and stsz sizes each at 1 byte. stco points the chunk past mdat's
        // 8-byte header: 24-byte ftyp + 8 = 32.
        byte[] stbl = box("stbl",
                box("stsd", ints(0, 1), box("H263", new byte[24], ints(320 << 16 | 240), new byte[50])),
                box("stts", ints(0, 1, seconds, 1000)),
                box("stsc", ints(0, 1, 1, seconds, 1)),
                box("stsz", ints(0, 1, seconds)),
                box("stco", ints(0, 1, ftyp.length + 8)));
        // tkhd sets flags 3, track id 1 and duration ms, followed by the identity matrix and width
        // and height in 16.16 fixed point.
        byte[] trak = box("trak",
                box("tkhd", ints(3, 0, 0, 1, 0, ms), new byte[16],
                        ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000, 320 << 16, 240 << 16)),
                box("mdia", box("mdhd", ints(0, 0, 0, 1000, ms, 0)),
                        box("hdlr", ints(0, 0), ascii("vide"), new byte[13]),
                        box("minf", stbl)));
        // mdat comes straight after ftyp, which is why the chunk offset depends on ftyp's length
        // alone.
        return concat(ftyp, mdat, box("moov", box("mvhd", ints(0, 0, 0, 1000, ms), new byte[80]), trak));
    }

    private static byte[] box(String type, byte[]... parts) {
        byte[] body = concat(parts);
        // A box's 4-byte size counts its own 8-byte header plus the body.
        return concat(ints(body.length + 8), ascii(type), body);
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] ints(int... values) {
        // ByteBuffer writes big-endian by default, the byte order MP4 uses.
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 4);
        for (int v : values) {
            buffer.putInt(v);
        }
        return buffer.array();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }
}
