package com.video.taptapdownloader.videodownloader.tapfree.ui;

import static com.video.taptapdownloader.videodownloader.tapfree.TestHost.idle;
import static com.video.taptapdownloader.videodownloader.tapfree.TestHost.waitFor;
import static com.video.taptapdownloader.videodownloader.tapfree.ui.VideoDetectionTest.listPopupRows;
import static com.video.taptapdownloader.videodownloader.tapfree.ui.VideoDetectionTest.load;
import static com.video.taptapdownloader.videodownloader.tapfree.ui.VideoDetectionTest.openBrowser;
import static com.video.taptapdownloader.videodownloader.tapfree.ui.VideoDetectionTest.popupView;
import static com.video.taptapdownloader.videodownloader.tapfree.ui.VideoDetectionTest.tapDownloadButton;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.TestHost;
import com.video.taptapdownloader.videodownloader.tapfree.adapter.DownloadListAdapter;
import com.video.taptapdownloader.videodownloader.tapfree.base.BaseApp;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.VideoInfo;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.VideoInfoDao;
import com.video.taptapdownloader.videodownloader.tapfree.utils.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private final VideoDetectionTest.Media media = new VideoDetectionTest.Media();
    /**
     * Filled from Random(7) in setup, so every run serves the same 65536 bytes.
     */
    private final byte[] clip = new byte[65536];
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private TabFragment tab;
    private String page;
    /**
     * The address after the redirect; records are looked up by it, not by the address the page
     * requested.
     */
    private String fileUrl;

    @Before
    public void openBrowserWithMedia() {
        // What a device has and Robolectric lacks: a MediaStore, free storage, the manifest's permissions
        // (okdownload reads the network one once per process, so every test grants it).
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media");
        // Block counts for "/" (total, free, available), so the app's free-space check finds room.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE);
        new Random(7).nextBytes(clip);
        // /clip.mp4 answers with a redirect to /media/clip.mp4, which serves the clip as
        // video/mp4.
        media.put("/clip.mp4", "redirect", "/media/clip.mp4".getBytes());
        media.put("/media/clip.mp4", "video/mp4", clip);
        page = media.url("127.0.0.1", "/page");
        fileUrl = media.url("127.0.0.1", "/media/clip.mp4");
        tab = openBrowser();
    }

    @After
    public void stopMedia() {
        // Counted down so that nothing is still held waiting on it when the server stops.
        media.hold.countDown();
        media.server.stop(0);
    }

    @Test
    public void directFileAndHlsPlaylistDownloadToCompletion() throws Exception {
        download(page, "/clip.mp4");
        // The redirect is followed: the record keeps the file's own address.
        VideoInfo mp4 = record(fileUrl, VideoInfo::getIsCopySuccess);
        // A plain file download is not chunked, and its size is the full clip length.
        assertFalse(mp4.getChunked());
        assertEquals(clip.length, mp4.getSize());
        assertArrayEquals(clip, published(mp4));
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The notification id is the record id plus 10000; it is posted when the download
        // completes in the background, so the test waits for it.
        waitFor(() -> shadowOf(notifications).getNotification((int) (long) mp4.getId() + 10000) != null);
        // A tap on the notification opens the downloads screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Cleared first so that the next started activity checked is the one from the
        // notification's intent.
        shadowOf(notifications).getNotification((int) (long) mp4.getId() + 10000).contentIntent.send();
        idle();
        assertEquals(DownloadActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        String variant = media.url("www.twitch.tv", "/hls/360/index.m3u8");
        // The master playlist lists one 360p variant; the variant lists two segments cut from the
        // clip, bytes 0–2999 and 3000–4999.
        media.put("/hls/master.m3u8", "application/vnd.apple.mpegurl",
                ("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360,VIDEO=360p\n" + variant + "\n").getBytes());
        media.put("/hls/360/index.m3u8", "application/vnd.apple.mpegurl",
                "#EXTM3U\n#EXTINF:2.0,\nseg0.ts\n#EXTINF:2.0,\nseg1.ts\n#EXT-X-ENDLIST\n".getBytes());
        media.put("/hls/360/seg0.ts", "video/mp2t", Arrays.copyOfRange(clip, 0, 3000));
        media.put("/hls/360/seg1.ts", "video/mp2t", Arrays.copyOfRange(clip, 3000, 5000));
        download(media.url("www.twitch.tv", "/live"), "/hls/master.m3u8");
        // The second download asks for stars; five open the store page.
        TestHost.rate(popupView(R.id.viewStar), 5);
        // Five stars start the store's details page for this package.
        assertEquals("market://details?id=" + tab.requireContext().getPackageName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        VideoInfo hls = record(variant, VideoInfo::getIsCopySuccess);
        assertTrue(hls.getChunked());
        // The record is keyed by the variant URL and is chunked; its name joins the master
        // playlist's name with the 360p tag.
        assertEquals("master_360p", hls.getFileName());
        // The published file is the two segments in order, which is the first 5000 bytes of the
        // clip.
        assertArrayEquals(Arrays.copyOfRange(clip, 0, 5000), published(hls));

        // Offered again, a finished video is not downloaded twice.
        tapDownloadButton(tab);
        popupView(R.id.jz).performClick();
        // A second offer only shows the download_have toast, and the record count stays at 1.
        waitFor(() -> tab.getString(R.string.download_have).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> !isDownloading(hls));
        assertEquals(1, dao().queryBuilder().where(VideoInfoDao.Properties.Url.eq(variant)).count());

        // Deleted from the gallery, it is downloaded and published again.
        resolver.delete(Uri.parse(hls.getUri()), null, null);
        tapDownloadButton(tab);
        popupView(R.id.jz).performClick();
        // Waits for both success and a new gallery entry named master_360p.mp4.
        record(variant, v -> v.getIsCopySuccess() && FileUtil.getIdFromDisplayName(resolver, "master_360p.mp4") != null);
        assertArrayEquals(Arrays.copyOfRange(clip, 0, 5000), published(hls));
    }

    @Test
    public void pausedDownloadResumesWhereItStopped() {
        // A latch that is not yet counted down, so the transfer is still in progress when the test
        // acts.
        media.hold = new CountDownLatch(1);
        download(page, "/clip.mp4");
        VideoInfo video = record(fileUrl, v -> v.getDownloadSize() > 0);
        // Page 1, row 0 is the in-progress download; tapping it pauses.
        View row = row(openDownloads(), 1, 0);
        row.performClick();
        idle();
        assertFalse(isDownloading(video));
        media.hold.countDown();
        // After the release, waits until the server has no request open, so the paused transfer
        // has ended.
        waitFor(() -> media.inFlight.get() == 0);
        // A pause is not a failure, and nothing restarts the download.
        assertFalse(video.getIsDownloadFailed());
        assertFalse(video.getIsCopySuccess());

        // A second tap resumes, and the download finishes.
        row.performClick();
        record(fileUrl, VideoInfo::getIsCopySuccess);
        // At least one request asked for a range that does not start at 0, so the download
        // continued from its saved offset.
        assertTrue(media.ranges.toString(), media.ranges.stream().anyMatch(range -> !range.startsWith("bytes=0-")));
    }

    @Test
    public void pauseAllPausesEveryDownloadAndStartAllFinishesThem() {
        media.hold = new CountDownLatch(1);
        String other = media.url("127.0.0.1", "/media/b.mp4");
        media.put("/media/b.mp4", "video/mp4", clip);
        download(page, "/clip.mp4");
        download(media.url("127.0.0.1", "/page2"), "/media/b.mp4");
        List<VideoInfo> videos = Arrays.asList(record(fileUrl, v -> v.getDownloadSize() > 0), record(other, v -> v.getDownloadSize() > 0));
        DownloadActivity screen = openDownloads();
        // Waits for row 1 on page 1 so that both downloads are listed before pausing them all.
        row(screen, 1, 1);
        allDownloads(screen, R.id.r_);
        // Paused rows show no progress left over from their downloading state.
        for (int i = 0; i < 2; i++) {
            assertEquals(0, row(screen, 1, i).<ProgressBar>findViewById(R.id.mh).getSecondaryProgress());
        }
        media.hold.countDown();
        waitFor(() -> media.inFlight.get() == 0);
        for (VideoInfo video : videos) {
            // While paused, each record is neither downloading, failed nor finished.
            assertFalse(isDownloading(video) || video.getIsDownloadFailed() || video.getIsCopySuccess());
        }
        // Start all resumes both downloads, and each one finishes.
        allDownloads(screen, R.id.rk);
        record(fileUrl, VideoInfo::getIsCopySuccess);
        record(other, VideoInfo::getIsCopySuccess);
    }

    @Test
    public void wifiOnlyDownloadWaitsForWifi() throws Exception {
        // The active network is reported as mobile, with cellular transport.
        network(ConnectivityManager.TYPE_MOBILE, NetworkCapabilities.TRANSPORT_CELLULAR);
        // The settings option hc turns on Wi-Fi-only downloading.
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.hc).performClick();
        download(page, "/clip.mp4");
        TextView state = row(openDownloads(), 1, 0).findViewById(R.id.ri);
        assertEquals(tab.getString(R.string.wait_wifi), state.getText().toString());
        // 1.5 s of wall time pass with no range request reaching the server, so nothing was
        // fetched.
        Thread.sleep(1500);
        assertTrue(media.ranges.isEmpty());

        // Switching the active network to Wi-Fi lets the waiting download run without another tap.
        network(ConnectivityManager.TYPE_WIFI, NetworkCapabilities.TRANSPORT_WIFI);
        record(fileUrl, VideoInfo::getIsCopySuccess);
    }

    @Test
    public void downloadsScreenShowsFinishedAndInProgressAndCancelRemovesRecordAndFile() {
        download(page, "/clip.mp4");
        VideoInfo done = record(fileUrl, VideoInfo::getIsCopySuccess);
        media.hold = new CountDownLatch(1);
        media.put("/media/b.mp4", "video/mp4", clip);
        download(media.url("127.0.0.1", "/page2"), "/media/b.mp4");
        VideoInfo running = record(media.url("127.0.0.1", "/media/b.mp4"), v -> v.getDownloadSize() > 0);

        DownloadActivity screen = openDownloads();
        // Page 0 lists exactly the finished record.
        assertEquals(Arrays.asList(done), rows(screen, 0));
        ProgressBar progress = row(screen, 1, 0).findViewById(R.id.mh);
        assertTrue(progress.getSecondaryProgress() > 0);
        // The secondary bar shows the downloaded percentage in integer math, bytes * 100 / 65536;
        // for example, 32768 bytes gives 50.
        assertEquals(running.getDownloadSize() * 100 / clip.length, progress.getSecondaryProgress());
        // The primary bar's share grows with the download too.
        assertTrue(running.getDownloadSizeNormal() > 0);

        // The in-progress file is fileName.mp4 in the app's external Movies dir.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_MOVIES), running.getFileName() + ".mp4");
        assertTrue(file.exists());
        // it on an in-progress row cancels it: the record is deleted, leaving only the finished
        // one, and the file is removed.
        row(screen, 1, 0).findViewById(R.id.it).performClick();
        waitFor(() -> dao().count() == 1 && !file.exists());
        assertTrue(rows(screen, 1).isEmpty());
    }

    @Test
    public void finishedDownloadsRenameAndDeleteOneOrSeveral() {
        String[] urls = new String[4];
        for (int i = 0; i < 4; i++) {
            // Four files of 1000 to 1003 bytes, each one a distinct video.
            media.put("/media/" + i + ".mp4", "video/mp4", Arrays.copyOf(clip, 1000 + i));
            urls[i] = media.url("127.0.0.1", "/media/" + i + ".mp4");
        }
        load(tab, page, urls);
        // The list popup downloads the videos ticked in it, under names not yet taken.
        waitFor(() -> listPopupRows(tab, R.id.na) == 4);
        RecyclerView offered = popupView(R.id.na);
        // Ticks three; the first video found comes ticked if the one-video popup offered it meanwhile.
        for (int i = 0; i < 4; i++) {
            CheckBox tick = offered.getChildAt(i).findViewById(R.id.cx);
            // Clicks a box only when its state differs from the one wanted, so exactly rows 0–2
            // end up ticked.
            if (tick.isChecked() != i < 3) {
                tick.performClick();
            }
        }
        popupView(R.id.jz).performClick();
        waitFor(() -> dao().queryBuilder().where(VideoInfoDao.Properties.IsCopySuccess.eq(true)).count() == 3);
        // Names come from the page address with / and : replaced by _; later duplicates get (1)
        // and (2).
        String title = page.replaceAll("[/:]", "_");
        HashSet<String> names = new HashSet<>();
        dao().loadAll().forEach(video -> names.add(video.getFileName()));
        assertEquals(new HashSet<>(Arrays.asList(title, title + "(1)", title + "(2)")), names);

        DownloadActivity screen = openDownloads();
        VideoInfo first = rows(screen, 0).get(0);
        // it on a finished row opens its options popup; rb asks to rename, et takes the new name
        // and rf confirms it.
        row(screen, 0, 0).findViewById(R.id.it).performClick();
        idle();
        popupView(R.id.rb).performClick();
        idle();
        ((EditText) popupView(R.id.et)).setText("renamed");
        popupView(R.id.rf).performClick();
        waitFor(() -> tab.getString(R.string.rename_success).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(FileUtil.getIdFromDisplayName(resolver, "renamed.mp4"));
        // detachAll empties greenDAO's identity cache, so load reads the row again from the
        // database.
        dao().detachAll();
        assertEquals("renamed", dao().load(first.getId()).getFileName());

        row(screen, 0, 0).findViewById(R.id.it).performClick();
        idle();
        // qt from the options popup deletes the record and its gallery entry.
        popupView(R.id.qt).performClick();
        waitFor(() -> dao().count() == 2 && FileUtil.getIdFromDisplayName(resolver, "renamed.mp4") == null);

        screen.findViewById(R.id.ik).performClick(); // edit mode
        idle();
        row(screen, 0, 0).findViewById(R.id.cx).performClick();
        row(screen, 0, 1).findViewById(R.id.cx).performClick();
        // qt on page 0's fragment deletes the two ticked rows together.
        fragment(screen, 0).requireView().findViewById(R.id.qt).performClick();
        waitFor(() -> dao().count() == 0 && FileUtil.getIdFromDisplayName(resolver, title + "(1).mp4") == null);
        assertEquals(0, rows(screen, 0).size());
    }

    @Test
    public void aRenameThatFailsKeepsTheVideoAndItsName() throws Exception {
        // A finished record made by hand, pointing at a real file in the Movies dir.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_MOVIES), "clip.mp4");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), clip);
        VideoInfo video = new VideoInfo();
        video.setFileName("clip");
        video.setType("mp4");
        video.setPath(file.getAbsolutePath());
        video.setIsCopySuccess(true);
        dao().insert(video);

        DownloadActivity screen = openDownloads();
        row(screen, 0, 0).findViewById(R.id.it).performClick();
        idle();
        popupView(R.id.rb).performClick();
        idle();
        // No folder "a" exists, so the file cannot move there.
        ((EditText) popupView(R.id.et)).setText("a/b");
        // The trampoline scheduler runs io work on the calling thread, so the rename finishes
        // inside performClick; it is reset in finally so other tests keep the normal io scheduler.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            popupView(R.id.rf).performClick();
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        idle();
        // After the failed move, both the file's bytes and the stored name are unchanged.
        assertArrayEquals(clip, Files.readAllBytes(file.toPath()));
        dao().detachAll();
        assertEquals("clip", dao().load(video.getId()).getFileName());
    }

    /** The user's way to a download: the page loads the resource, the lit button's popup offers it, download. */
    private void download(String page, String path) {
        // Replaces the last path segment of page with path, so an address ending in /page becomes
        // the same address ending in /clip.mp4.
        load(tab, page, page.replaceFirst("/[^/:]*$", path));
        // Detection is asynchronous, so the test keeps tapping until the popup with r4 appears.
        waitFor(() -> {
            tapDownloadButton(tab);
            return popupView(R.id.r4) != null;
        });
        popupView(R.id.jz).performClick();
        idle();
    }

    /** The in-progress tab's top bar options: start all (rk) or pause all (r_). */
    private static void allDownloads(DownloadActivity screen, int option) {
        screen.findViewById(R.id.ik).performClick();
        idle();
        popupView(option).performClick();
        idle();
    }

    private static void network(int type, int transport) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Sets both the active network's NetworkInfo and its capabilities, so either way of
        // checking sees the same network type.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    /** Waits for the one record of url to meet condition. */
    private static VideoInfo record(String url, Predicate<VideoInfo> condition) {
        // A one-slot array lets the lambda keep the record it found; unique expects at most one
        // record per url.
        VideoInfo[] found = new VideoInfo[1];
        waitFor(() -> (found[0] = dao().queryBuilder().where(VideoInfoDao.Properties.Url.eq(url)).unique()) != null
                && condition.test(found[0]));
        return found[0];
    }

    private boolean isDownloading(VideoInfo videoInfo) {
        try {
            // A checked exception from isDownloading becomes an AssertionError.
            return ((MainActivity) tab.requireActivity()).muDownloadInterface.isDownloading(videoInfo);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The downloads screen, opened from the browser's download icon. */
    private DownloadActivity openDownloads() {
        // ir starts DownloadActivity, which is then built from that intent.
        tab.requireView().findViewById(R.id.ir).performClick();
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class,
                shadowOf(tab.requireActivity()).getNextStartedActivity()).setup().get();
        idle();
        return screen;
    }

    /** Page 0 lists finished downloads, page 1 those in progress. */
    private static Fragment fragment(DownloadActivity screen, int page) {
        return ((FragmentPagerAdapter) ((ViewPager) screen.findViewById(R.id.s7)).getAdapter()).getItem(page);
    }

    private static List<VideoInfo> rows(DownloadActivity screen, int page) {
        RecyclerView list = fragment(screen, page).requireView().findViewById(R.id.na);
        return ((DownloadListAdapter) list.getAdapter()).getData();
    }

    private static View row(DownloadActivity screen, int page, int position) {
        RecyclerView list = fragment(screen, page).requireView().findViewById(R.id.na);
        // Waits until the page's list has data past position and a holder exists for that row.
        waitFor(() -> rows(screen, page).size() > position && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static VideoInfoDao dao() {
        return BaseApp.getInstance().getDaoSession().getVideoInfoDao();
    }

    private byte[] published(VideoInfo videoInfo) throws Exception {
        // Reads through the resolver, which for these URIs reaches MediaStoreStandIn.openFile.
        try (InputStream in = resolver.openInputStream(Uri.parse(videoInfo.getUri()))) {
            return in.readAllBytes();
        }
    }

    /** Stand-in for the device's MediaStore, which Robolectric lacks: video rows in SQLite, their files in the cache dir. */
    public static final class MediaStoreStandIn extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path creates an in-memory database, so each provider instance starts empty.
            db = SQLiteDatabase.create(null);
            // Only the columns this code stores and queries.
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _display_name TEXT, mime_type TEXT, datetaken INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query("video", projection, where(uri, selection), args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the URI it was inserted under, giving the item URI.
            return ContentUris.withAppendedId(uri, db.insert("video", null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("video", values, where(uri, selection), args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("video", where(uri, selection), args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The file for row N is media-N in the cache dir, opened with the requested mode.
            File file = new File(getContext().getCacheDir(), "media-" + ContentUris.parseId(uri));
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        /** content://media/external/video/media/ID names one row. */
        private static String where(Uri uri, String selection) {
            String id = uri.getPathSegments().size() > 3 ? "_id = " + ContentUris.parseId(uri) : null;
            return id == null ? selection : selection == null ? id : id + " AND (" + selection + ")";
        }
    }
}
