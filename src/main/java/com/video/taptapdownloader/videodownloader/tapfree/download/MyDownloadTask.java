/*
 * Downloads one video on an AsyncTask worker, keeps its progress in the stored VideoInfo record,
 * and ends by publishing the file to the shared media store. doInBackground first acts on the
 * record: a video still present finishes at once, a finished but uncopied file is only copied, and
 * a lost copy resets the record. A plain file then goes to okdownload through downloadMp4, while a
 * chunked one has its playlist parsed by fetchChunksWithM3U8Rule and its chunks appended by
 * handleChunkedDownload as a Timer reports speed. After a complete download both paths call
 * copyToDir and report through DownloadListener.
 */
package com.video.taptapdownloader.videodownloader.tapfree.download;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.liulishuo.okdownload.DownloadTask;
import com.video.taptapdownloader.videodownloader.tapfree.R;
import com.video.taptapdownloader.videodownloader.tapfree.base.BaseApp;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.VideoInfo;
import com.video.taptapdownloader.videodownloader.tapfree.utils.CommonUtils;
import com.video.taptapdownloader.videodownloader.tapfree.utils.FileUtil;
import com.video.taptapdownloader.videodownloader.tapfree.utils.PreData;
import com.video.taptapdownloader.videodownloader.tapfree.utils.ToastUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Execute with one VideoInfo; only the first element of the varargs is read. This class publishes
 * no Float progress, so progress reaches callers only through DownloadListener.
 */
public class MyDownloadTask extends AsyncTask<VideoInfo, Float, Void> {
    /**
     * Built only on the mp4 path; cancel uses its presence to choose between stopping the library
     * task and raising isCanceled.
     */
    private DownloadTask downloadTask;
    private DownloadListener downloadListener;
    /**
     * isCanceled is polled by the chunk, playlist, Wi-Fi wait and copy checks; restart marks that
     * the single retry of the mp4 download has been used.
     */
    private boolean isCanceled,restart;

    private VideoInfo videoInfo;

    private Timer timer;
    /**
     * currentOffset counts every byte of the destination file, including bytes written by an
     * earlier run, so the timer reports a running total; nowChunkedOffset counts only the chunk in
     * progress.
     */
    private long currentOffset, nowChunkedOffset, nowChunkedLength;
    private long downloadSpeed_mp4;

    /**
     * Holds one whole chunk in memory and is appended to the file only after the chunk has been
     * read to its end, so a cancelled chunk leaves no bytes in the file.
     */
    private ByteArrayOutputStream bytesOfChunk;
    private TimerTask timerTask;

    /**
     * Shared by the timer task and the mp4 progress callback; wraps back to zero at 50.
     */
    private int refreshCount;

    /**
     * Bytes gained between the last two timer ticks.
     */
    private long downloadSpeed = 0;
    /**
     * The running total seen at the previous tick, subtracted from currentOffset to get the speed.
     */
    private long prevDownloaded = 0;

    /**
     * Set before execute; every start, progress and finish report is skipped while it is null.
     */
    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public MyDownloadTask() {
        super();
    }

    /**
     * Runs on the UI thread before doInBackground and only builds the timer and its task; the task
     * is scheduled only when a chunked download begins.
     */
    @Override
    public void onPreExecute() {
        super.onPreExecute();
        timer = new Timer();

        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (downloadListener != null && videoInfo != null) {
                    refreshCount++;
                    if (refreshCount >= 50) {
                        refreshCount = 0;
                    }

                    // Speed is the growth since the previous tick, so with ticks a second apart it
                    // is bytes per second. Example: totals of 4,200,000 and then 5,000,000 report
                    // a speed of 800,000.
                    downloadSpeed = currentOffset - prevDownloaded;
                    prevDownloaded = currentOffset;
                    // Percent and total are passed as -1 because a chunked download has no known
                    // full size; the size text is built from the running byte count.
                    downloadListener.onProgress(MyDownloadTask.this, videoInfo, -1, downloadSpeed, CommonUtils.humanReadableBytes(currentOffset, false), currentOffset, -1);
                }
            }
        };
    }

    /**
     * Returns nothing; every outcome reaches the caller through the listener. Before any network
     * work it settles what the stored record already says about this video.
     */
    @Override
    protected Void doInBackground(final VideoInfo... videoInfos) {
        videoInfo = videoInfos[0];
        boolean isSuccess = false;

        //check destination dir
        boolean createDir = true;
        // App-specific Movies folder; both download paths and copyToDir build the file path here,
        // so all of them must agree on the name fileName.type.
        File destDir = BaseApp.getInstance().getExternalFilesDir(Environment.DIRECTORY_MOVIES);

        try {
            if (!destDir.exists()) {
                if (!destDir.mkdir()) {
                    if (!destDir.createNewFile()) {
                        createDir = false;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            createDir = false;
        }

        //create download folder false
        if (!createDir) {
            // The timer has not been scheduled yet, but a new Timer already owns a background
            // thread, which cancel releases.
            if (timer != null) {
                timer.cancel();
            }

            if (downloadListener == null) return null;
            downloadListener.onFinish(MyDownloadTask.this, videoInfo, isSuccess);
            return null;
        }

        //destination file
        final String fileName = videoInfo.getFileName();
        final String fileType = videoInfo.getType();
        // The same fileName.type name that downloadMp4 and copyToDir use; a chunked download
        // appends to this file.
        final File destFile = new File(destDir, fileName + "." + fileType);

        //file copy success
        if (videoInfo.getIsCopySuccess()) {
            //copy status error

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                //file already exists
                if (destFile.exists()) {
                    ToastUtil.showToast(BaseApp.getInstance().getString(R.string.download_have));
                    isSuccess = true;
                    if (downloadListener == null) return null;
                    downloadListener.onFinish(MyDownloadTask.this, videoInfo, isSuccess);
                    return null;
                }
            } else {
                // From Android 10 on, the copy lives in the shared media store and the private
                // file is deleted after copying, so presence is checked by display name in the
                // store instead of on disk.
                String videoID = FileUtil.getIdFromDisplayName(BaseApp.getInstance().getContentResolver(), videoInfo.getFileName() + "." + videoInfo.getType());
                if (videoID != null) {
                    ToastUtil.showToast(BaseApp.getInstance().getString(R.string.download_have));
                    isSuccess = true;
                    if (downloadListener == null) return null;
                    downloadListener.onFinish(MyDownloadTask.this, videoInfo, isSuccess);
                    return null;
                }
            }

            // The record says the copy succeeded, but the video is gone. All progress is cleared
            // so the download restarts from zero, the gone entry's Uri is dropped so the copy makes
            // a new one, and null chunks force the playlist to be fetched again.
            videoInfo.setIsCopySuccess(false);
            videoInfo.setIsDoanloadSuccess(false);
            videoInfo.setUri(null);
            videoInfo.setChunks(null);
            videoInfo.setTotalChunks(0);
            // Saving and then refreshing reloads the entity, so the in-memory record matches the
            // database row; the same pair follows each save below.
            BaseApp.getInstance().getDaoSession().getVideoInfoDao().save(videoInfo);
            BaseApp.getInstance().getDaoSession().getVideoInfoDao().refresh(videoInfo);
        } else {
            //copy status error
            if (videoInfo.getIsDoanloadSuccess()) {
                //copy file to folder
                if (destFile.exists()) {
                    // The download finished earlier but the copy did not, so only the copy step is
                    // repeated.
                    isSuccess = copyToDir(videoInfo);
                    if (downloadListener == null) return null;
                    downloadListener.onFinish(MyDownloadTask.this, videoInfo, isSuccess);
                    return null;
                }
            }
        }

        // Blocks while the DOANLOAD_WIFI setting is on and the device is not on Wi-Fi, checking
        // once a second; a cancel during this wait returns without an onFinish call.
        while (PreData.getDB(BaseApp.getInstance(), "DOANLOAD_WIFI", false)) {
            if (CommonUtils.isWIFINetwork(BaseApp.getInstance())) break;
            if (isCanceled) {
                return null;
            }
            try {
                // wait needs the object's monitor, so it sits inside synchronized (this); without
                // it wait throws IllegalMonitorStateException. It returns after one second unless
                // notified earlier.
                synchronized (this) {
                    wait(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        //download mp4
        if (!videoInfo.getChunked()) {
            // Non-chunked videos go to okdownload; the timer task is not scheduled on this path.
            downloadMp4();
            return null;
        }
        // Counters are reset for each chunked run; handleChunkedDownload then raises currentOffset
        // and prevDownloaded to the existing file size when resuming, so the first tick does not
        // count old bytes as speed.
        prevDownloaded = 0;

        downloadSpeed = 0;
        currentOffset = 0;
        nowChunkedOffset = 0;
        nowChunkedLength = 1;
        // First tick 200 ms after start, then every 1000 ms, on the timer's own thread.
        timer.schedule(timerTask, 200, 1000);
        handleChunkedDownload(destFile, videoInfo);

        return null;
    }


    /**
     * Builds an okdownload task for the record's URL into the same Movies file and runs it with a
     * XiazaiListener whose callbacks report progress, retry once on error and copy the file on
     * success.
     */
    private void downloadMp4() {
        final String mp4_uri = videoInfo.getUrl();
        File pathDir = BaseApp.getInstance().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        final String downloadPath = pathDir.getAbsolutePath();
        final String downloadName = videoInfo.getFileName() + "." + videoInfo.getType();

        // Callbacks stay on the library's thread, the Wi-Fi-only setting is passed through, and a
        // file the library already holds complete is passed as done.
        DownloadTask.Builder downloadTaskBuilder = new DownloadTask.Builder(mp4_uri, downloadPath, downloadName)
                .setAutoCallbackToUIThread(false)
                .setWifiRequired(PreData.getDB(BaseApp.getInstance(), "DOANLOAD_WIFI", false))
                .setPassIfAlreadyCompleted(true)
                .setMinIntervalMillisCallbackProcess(1000);

        downloadTaskBuilder.addHeader("Accept-Encoding", "/");
        downloadTask = downloadTaskBuilder.build();
        // Clears an earlier failure mark before starting, so the stored record shows the download
        // as running again.
        videoInfo.setIsDownloadFailed(false);
        BaseApp.getInstance().getDaoSession().getVideoInfoDao().save(videoInfo);
        BaseApp.getInstance().getDaoSession().getVideoInfoDao().refresh(videoInfo);

        if (downloadListener != null) {
            downloadListener.onStart(MyDownloadTask.this, videoInfo);
        }

        downloadTask.execute((new XiazaiListener(new XiazaiListener.ProgressListener() {
            @Override
            public void progressError(String url) {
                // hasKey is false once the record has left the database; the failure is then
                // reported without saving the record back.
                if (BaseApp.getInstance().getDaoSession().getVideoInfoDao().hasKey(videoInfo)) {
                    // The first error sets restart and rebuilds and reruns the task; restart is
                    // never cleared, so a second error in this object's life marks the record
                    // failed and reports onFinish with false.
                    if (restart) {
                        videoInfo.setIsDownloadFailed(true);
                        BaseApp.getInstance().getDaoSession().getVideoInfoDao().save(videoInfo);
                        BaseApp.getInstance().getDaoSession().getVideoInfoDao().refresh(videoInfo);
                        if (downloadListener != null) {
                            downloadListener.onFinish(MyDownloadTask.this, videoInfo, false);
                        }
                    } else {
                        restart = true;
                        // A cancel raised before the error skips the retry, and no onFinish
                        // follows.
                        if (!isCanceled)
                            downloadMp4();
                    }
                } else {
                    //the data delete
                    if (downloadListener != null) {
                        downloadListener.onFinish(MyDownloadTask.this, videoInfo, false);
                    }
                }
            }

            @Override
            public void progress(String url, int percent, long speed, String downloadSize, long downloaded, long total) {
                // Every 50th callback copies speed into downloadSpeed_mp4; the listener still
                // receives every callback.
                refreshCount++;
                if (refreshCount >= 50) {
                    refreshCount = 0;
                    downloadSpeed_mp4 = speed;
                }
                if (downloadListener != null) {
                    downloadListener.onProgress(MyDownloadTask.this, videoInfo, percent, speed, downloadSize, downloaded, total);
                }
            }

            @Override
            public void progressFinish(String url) {
                // The downloaded flag is saved before copying, so if the copy fails, the next run
                // takes the copy-only branch instead of downloading again.
                videoInfo.setIsDoanloadSuccess(true);
                videoInfo.setIsDownloadFailed(false);
                BaseApp.getInstance().getDaoSession().getVideoInfoDao().save(videoInfo);
                BaseApp.getInstance().getDaoSession().getVideoInfoDao().refresh(videoInfo);

                boolean isSuccess = copyToDir(videoInfo);
                Log.e("jfydownload",isSuccess + "=====nale=" + url);
                if (downloadListener != null) {
                    downloadListener.onFinish(MyDownloadTask.this, videoInfo, isSuccess);
                }
            }
        })));
    }

    /**
     * Appends the playlist's chunks to destFile in order, starting at the index stored in
     * totalChunks, and saves that index after each chunk so a later run resumes where this one
     * stopped. Example: ten chunks with four stored means the file already holds chunks 0 to 3,
     * and the loop starts at index 4.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void handleChunkedDownload(File destFile, VideoInfo videoInfo) {
        FileOutputStream fileOutput = null;
        InputStream inputStream = null;
        URLConnection urlConnection;

        try {
            int currentChunkIndex = videoInfo.getTotalChunks();
            // An existing file holds the bytes of earlier completed chunks, so the byte counters
            // start from its length.
            if (destFile.exists()) {
                currentOffset = destFile.length();
                prevDownloaded = currentOffset;
            } else {
                if (!destFile.createNewFile()) {
                    throw new DownloadFailException("Can't create file for download.");
                }
            }

            if (destFile.exists()) {
                // Chunks are null on a first run or after a reset; a resumed run reuses the stored
                // list, so the saved index still points into the same list.
                if (videoInfo.getChunks() == null) {
                    fetchChunksWithM3U8Rule(videoInfo);
                }

                // Still null means the playlist fetch failed or was cancelled.
                if (videoInfo.getChunks() == null) {
                    if (downloadListener != null) {
                        downloadListener.onFinish(MyDownloadTask.this, videoInfo, false);
                    }
                    if (timer != null) {
                        timer.cancel();
                    }
                    return;
                }

                // Each pass downloads one chunk; the loop ends at the end of the list or on
                // cancel.
                while (!isCanceled) {
                    if (currentChunkIndex >= videoInfo.getChunks().size()) {
                        break;
                    }
                    String nextChunk = videoInfo.getChunks().get(currentChunkIndex);

                    // A fresh buffer for each chunk, so bytes from a cancelled chunk are dropped
                    // rather than carried into the next.
                    bytesOfChunk = new ByteArrayOutputStream();
                    URL url = new URL(nextChunk);
                    urlConnection = url.openConnection();


                    if (null != urlConnection) {
                        urlConnection.connect();

                        inputStream = urlConnection.getInputStream();
                        nowChunkedOffset = 0;
                        nowChunkedLength = inputStream.available();

                        ReadableByteChannel source = Channels.newChannel(inputStream);
                        WritableByteChannel destination = Channels.newChannel(bytesOfChunk);

                        while (!isCanceled) {
                            // The same Wi-Fi-only pause as in doInBackground, checked before each
                            // 1 KB read, so leaving Wi-Fi mid-chunk pauses reading instead of
                            // ending the chunk.
                            while (PreData.getDB(BaseApp.getInstance(), "DOANLOAD_WIFI", false)) {
                                if (CommonUtils.isWIFINetwork(BaseApp.getInstance())) break;
                                try {
                                    if (isCanceled) break;
                                    synchronized (this) {
                                        wait(1000);
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            ByteBuffer buffer = ByteBuffer.allocateDirect(1024);
                            int read = source.read(buffer);

                            // read returns -1 at the end of the stream; flip switches the buffer
                            // from filling to draining, so write sends exactly the bytes just
                            // read.
                            if (read != -1) {
                                buffer.flip();
                                destination.write(buffer);
                                currentOffset += read;
                                nowChunkedOffset += read;
                            } else {
                                break;
                            }
                        }
                        source.close();
                        inputStream.close();
                        destination.close();
                        bytesOfChunk.close();

                        // A cancel during the chunk skips the append, so that chunk is fetched
                        // again in full on the next run.
                        if (!isCanceled) {
                            // Opened in append mode, so the chunk lands after all earlier chunks.
                            fileOutput = new FileOutputStream(destFile, true);
                            fileOutput.write(bytesOfChunk.toByteArray());
                            fileOutput.flush();
                            fileOutput.close();

                            // The index is advanced and saved only after the chunk is on disk,
                            // keeping the stored index equal to the number of chunks in the file.
                            videoInfo.setTotalChunks(++currentChunkIndex);
                            BaseApp.getInstance().getDaoSession().getVideoInfoDao().save(videoInfo);
                            BaseApp.getInstance().getDaoSession().getVideoInfoDao().refresh(videoInfo);
                        } else {
                            break;
                        }
                    }
                }

                // Reached after the last chunk or after a cancel; only the first case marks
                // success and copies.
                if (!isCanceled) {
                    if (timer != null) {
                        timer.cancel();
                    }

                    videoInfo.setIsDoanloadSuccess(true);
                    BaseApp.getInstance().getDaoSession().getVideoInfoDao().save(videoInfo);
                    BaseApp.getInstance().getDaoSession().getVideoInfoDao().refresh(videoInfo);

                    boolean isSuccess = copyToDir(videoInfo);
                    if (downloadListener != null) {
                        downloadListener.onFinish(MyDownloadTask.this, videoInfo, isSuccess);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // An I/O failure stops the timer and reports failure; chunks already appended and the
            // saved index stay, so a later run resumes from there.
            e.printStackTrace();
            if (timer != null) {
                timer.cancel();
            }
            if (downloadListener != null) {
                downloadListener.onFinish(MyDownloadTask.this, videoInfo, false);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (timer != null) {
                timer.cancel();
            }
            if (downloadListener != null) {
                downloadListener.onFinish(MyDownloadTask.this, videoInfo, false);
            }
        } catch (DownloadFailException ignored) {
        } finally {
            // An error mid-chunk leaves the connection or the file open; a second close does no harm.
            try {
                if (inputStream != null) inputStream.close();
                if (fileOutput != null) fileOutput.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Reads the playlist at the record's URL line by line and turns matching lines into absolute
     * chunk URLs according to the record's website key. The list is saved only if no cancel
     * occurred, so a cancelled or failed fetch leaves chunks null, and a website outside the cases
     * saves an empty list.
     */
    private void fetchChunksWithM3U8Rule(VideoInfo videoInfo) {
        InputStream inputStream;
        InputStreamReader inputStreamReader;
        BufferedReader bufferedReader = null;
        URLConnection urlConnection;


        final String url = videoInfo.getUrl();
        final String website = videoInfo.getWebSite();


        String line, trimURL;
        ArrayList<String> chunks = new ArrayList<>();

        try {
            URL u = new URL(url);
            urlConnection = u.openConnection();
            inputStream = urlConnection.getInputStream();
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            while ((line = bufferedReader.readLine()) != null) {
                if (isCanceled) {
                    return;
                }
                // Most cases keep only lines ending in a media extension; one keeps any line
                // containing .ts, and one keeps every line.
                switch (website) {
                    case "twitter.com":
                        if (line.endsWith(".ts")) {
                            trimURL = "https://video.twimg.com" + line;
                            chunks.add(trimURL);
                        }
                        break;
                    case "dailymotion.com":
                        if (line.endsWith(".ts")) {
                            // Here the prefix is the URL before its first /sec, and the line is
                            // appended to it directly.
                            trimURL = url.substring(0, url.indexOf("/sec"));
                            trimURL = trimURL + line;
                            chunks.add(trimURL);
                        }
                        break;
                    case "myspace.com":
                        trimURL = url.substring(0, url.lastIndexOf("/") + 1);
                        trimURL = trimURL + line;
                        chunks.add(trimURL);
                        break;
                    case "twitch.tv":
                        if (line.endsWith(".ts")) {
                            trimURL = url.substring(0, url.lastIndexOf("/") + 1);
                            trimURL = trimURL + line;
                            chunks.add(trimURL);
                        }
                        break;
                    case "metacafe.com":
                        if (line.endsWith(".mp4")) {
                            trimURL = url.substring(0, url.lastIndexOf("/") + 1);
                            trimURL = trimURL + line;
                            chunks.add(trimURL);
                        }
                        break;
                    case "pornhub.com":
                        if (line.contains(".ts")) {
                            trimURL = url.substring(0, url.lastIndexOf("/") + 1);
                            trimURL = trimURL + line;
                            chunks.add(trimURL);
                        }
                        break;
                }
            }

            if (!isCanceled) {
                videoInfo.setChunks(chunks);
                BaseApp.getInstance().getDaoSession().getVideoInfoDao().save(videoInfo);
                BaseApp.getInstance().getDaoSession().getVideoInfoDao().refresh(videoInfo);

                bufferedReader.close();
                inputStreamReader.close();
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // A cancel or an error leaves the playlist stream open; a second close does no harm.
            try {
                if (bufferedReader != null) bufferedReader.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void onProgressUpdate(Float... values) {
        super.onProgressUpdate(values);
    }

    /**
     * Runs on the UI thread after doInBackground returns, unless the AsyncTask was cancelled;
     * stopping the timer here also covers the mp4 path.
     */
    @Override
    public void onPostExecute(Void result) {
        if (timer != null) {
            timer.cancel();
        }
        super.onPostExecute(result);
    }

    /**
     * AsyncTask calls this instead of onPostExecute after its own cancel(boolean); it stops both
     * the library task and the timer.
     */
    @Override
    public void onCancelled() {
        if (downloadTask != null) {
            downloadTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        super.onCancelled();
    }

    /**
     * Separate from AsyncTask's cancel(boolean). With an mp4 task it cancels that task and leaves
     * isCanceled false; otherwise it raises isCanceled for the chunk, playlist, Wi-Fi and copy
     * checks.
     */
    public void cancel() {
        if (downloadTask != null) {
            Log.e("jfycancel","=========a");
            downloadTask.cancel();
        } else {
            Log.e("jfycancel","=========b"+Thread.currentThread().getName());
            isCanceled = true;
        }
    }

    /**
     * Records the size and duration of the downloaded file, then registers it in the shared media
     * store and marks the record copied. Returns false when copying into the store throws an I/O
     * error, or when a cancel arrives after the store entry was created.
     */
    private boolean copyToDir(VideoInfo videoInfo) {
        File pathDir = BaseApp.getInstance().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        final String downloadPath = pathDir.getAbsolutePath();

        // get file size
        File file = new File(downloadPath, videoInfo.getFileName() + "." + videoInfo.getType());
        // length() is 0 when the file is missing, so a size is still set.
        videoInfo.setSize(file.length());

        // get file duration
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(file.getAbsolutePath());
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // extractMetadata can return null, and parsing null throws NumberFormatException; the
            // catch then keeps the previous duration.
            long duration = Long.parseLong(time);
            videoInfo.setDuration(duration);
            Log.e("jfyduration", "====1====" + duration);
        } catch (Exception e) {
            Log.e("jfyduration", "========" + e.toString());
        }


        // Up to Android 9 the file stays in the app folder and only a media store row pointing at
        // it is added; from Android 10 on, the bytes are copied into a store entry and the app
        // copy is deleted.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            //insert db
            ContentResolver contentResolver = BaseApp.getInstance().getContentResolver();
            ContentValues contentValues = FileUtil.getVideoContentValues(file, System.currentTimeMillis());
            Uri insertUri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);

            if (insertUri != null) {
                videoInfo.setUri(insertUri.toString());
                BaseApp.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, insertUri));
            } else {
                // Without a store Uri the record keeps the file path instead, and still counts as
                // copied.
                videoInfo.setPath(file.getAbsolutePath());
            }

            videoInfo.setDownloadTime(System.currentTimeMillis());
            videoInfo.setIsCopySuccess(true);
            BaseApp.getInstance().getDaoSession().getVideoInfoDao().save(videoInfo);
            BaseApp.getInstance().getDaoSession().getVideoInfoDao().refresh(videoInfo);
            return true;
        } else {
            Long nowTime = System.currentTimeMillis();
            ContentResolver contentResolver;
            Uri uri;
            ContentValues contentValues;
            // A stored Uri is written into directly; a new store entry is inserted only when the
            // record has none.
            if (videoInfo.getUri() != null) {
                uri = Uri.parse(videoInfo.getUri());
            } else {
                //insert database
                contentResolver = BaseApp.getInstance().getContentResolver();
                contentValues = new ContentValues();
                contentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, videoInfo.getFileName() + "." + videoInfo.getType());
                contentValues.put(MediaStore.Video.Media.DATE_TAKEN, nowTime);
                // DISPLAY_NAME is fileName.type, the name doInBackground searches for to tell
                // whether the video is still present.
                uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);

                if (uri == null) {
                    videoInfo.setPath(file.getAbsolutePath());
                    videoInfo.setDownloadTime(System.currentTimeMillis());
                    videoInfo.setIsCopySuccess(true);
                    BaseApp.getInstance().getDaoSession().getVideoInfoDao().save(videoInfo);
                    BaseApp.getInstance().getDaoSession().getVideoInfoDao().refresh(videoInfo);
                    return true;
                } else {
                    // A cancel raised after insertion deletes the still-empty store entry before
                    // returning false, so no blank video is left in the store.
                    if (isCanceled) {
                        BaseApp.getInstance().getContentResolver().delete(uri, null, null);
                        return false;
                    } else {
                        videoInfo.setUri(uri.toString());
                    }
                }
            }
            InputStream is = null;
            OutputStream os = null;
            try {
                //copy file into media store

                is = new FileInputStream(file);
                // openOutputStream writes into the store entry; the loop copies 1 KB at a time.
                os = BaseApp.getInstance().getContentResolver().openOutputStream(uri);
                if (os != null) {
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                }

                os.flush();
                is.close();
                os.close();

                videoInfo.setIsCopySuccess(true);
                videoInfo.setDownloadTime(System.currentTimeMillis());
                BaseApp.getInstance().getDaoSession().getVideoInfoDao().save(videoInfo);
                BaseApp.getInstance().getDaoSession().getVideoInfoDao().refresh(videoInfo);
                // The private file is deleted only after the store copy and the record are saved;
                // on this branch doInBackground checks presence in the store, not this file.
                file.delete();
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // An error mid-copy leaves both streams open; a second close does no harm.
                try {
                    if (is != null) is.close();
                    if (os != null) os.close();
                } catch (IOException ignored) {
                }
            }
        }


        // Reached only when the store copy threw an I/O error; the record stays marked as not
        // copied, with its downloaded flag still set.
        return false;
    }

    /**
     * Calls come from the worker thread, the timer thread or the library's callback thread; this
     * class posts none of them to the UI thread.
     */
    public interface DownloadListener {
        void onStart(MyDownloadTask task, VideoInfo videoInfo);


        /**
         * percent and total are -1 for chunked downloads, where only the byte count is known.
         */
        void onProgress(MyDownloadTask task, VideoInfo videoInfo, int percent, long speed, String downloadSize, long downloaded, long total);

        /**
         * isSuccess carries the copy result, since both download paths end in copyToDir; a video
         * already present also reports true.
         */
        void onFinish(MyDownloadTask task, VideoInfo videoInfo, boolean isSuccess);
    }
}
