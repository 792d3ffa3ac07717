package com.video.taptapdownloader.videodownloader.tapfree.sniffer;

import android.net.Uri;
import android.util.Log;

import com.video.taptapdownloader.videodownloader.tapfree.entity.DetectedVideoInfo;
import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.VideoInfo;
import com.video.taptapdownloader.videodownloader.tapfree.event.NewVideoItemDetectedEvent;
import com.video.taptapdownloader.videodownloader.tapfree.utils.HttpRequestUtil;
import com.video.taptapdownloader.videodownloader.tapfree.utils.LRULinkedHashMap;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Probes the resources a page loads and records the videos among them. Worker threads take
 * entries off the queue, request each URL (retrying on I/O errors), sort it by content type, and
 * put each video found into the map under its resource URL, its variants as the list. A
 * NewVideoItemDetectedEvent is posted whenever the map gains an entry.
 */
public class VideoSniffer {
    private static final String TAG = "VideoSniffer";

    private final LinkedBlockingQueue<DetectedVideoInfo> queue;
    private final LRULinkedHashMap<String, List<VideoInfo>> foundVideoInfoMap;
    private final int threadCount;
    private final int retryCount;
    private final List<Thread> threads = new ArrayList<>();

    public VideoSniffer(LinkedBlockingQueue<DetectedVideoInfo> queue, LRULinkedHashMap<String, List<VideoInfo>> foundVideoInfoMap, int threadCount, int retryCount) {
        this.queue = queue;
        this.foundVideoInfoMap = foundVideoInfoMap;
        this.threadCount = threadCount;
        this.retryCount = retryCount;
    }

    public void startSniffer() {
        for (int i = 0; i < threadCount; i++) {
            Thread thread = new Thread(this::work, "VideoSniffer-" + i);
            thread.setDaemon(true);
            threads.add(thread);
            thread.start();
        }
    }

    /** Ends the worker threads: each stops at its next wait for the queue. */
    public void stopSniffer() {
        for (Thread thread : threads) {
            thread.interrupt();
        }
    }

    private void work() {
        while (true) {
            DetectedVideoInfo info;
            try {
                info = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            String url = info.getUrl();
            List<VideoInfo> found;
            try {
                found = probe(info);
            } catch (Exception e) {
                Log.w(TAG, "probe failed: " + url, e);
                continue;
            }
            if (!found.isEmpty()) {
                publish(url, found);
            }
        }
    }

    private void publish(String url, List<VideoInfo> found) {
        boolean grew;
        synchronized (foundVideoInfoMap) {
            int before = foundVideoInfoMap.size();
            foundVideoInfoMap.put(url, found);
            grew = foundVideoInfoMap.size() > before;
        }
        if (grew) {
            EventBus.getDefault().post(new NewVideoItemDetectedEvent());
        }
    }

    private List<VideoInfo> probe(DetectedVideoInfo info) throws IOException {
        String url = info.getUrl();
        String pageUrl = info.getSourcePageUrl();
        String pageTitle = info.getSourcePageTitle();
        HttpRequestUtil.HeadRequestResponse response = null;
        for (int attempt = 0; response == null; attempt++) {
            try {
                response = HttpRequestUtil.performHeadRequest(url);
            } catch (IOException e) {
                if (attempt >= retryCount) {
                    throw e;
                }
            }
        }
        String contentType = response.getHeaderMap().get("content-type");
        String type = contentType == null ? "" : contentType.split(";")[0].trim().toLowerCase(Locale.ROOT);
        String path = new URL(url).getPath().toLowerCase(Locale.ROOT);
        if (type.equals("application/vnd.apple.mpegurl") || type.equals("application/x-mpegurl") || path.endsWith(".m3u8")) {
            return M3U8Util.addVideosToListFromM3U8(response, pageUrl, pageTitle, url);
        }
        if (type.equals("application/json") && (url.contains("vimeo") || (pageUrl != null && pageUrl.contains("vimeo")))) {
            return M3U8Util.addVideosToListFromJson(response, pageUrl, pageTitle, url);
        }
        if (type.equals("video/mp4")) {
            response.getHttpURLConnection().disconnect();
            return mp4(response, pageUrl, pageTitle);
        }
        if (type.startsWith("video/") || type.startsWith("audio/")) {
            return M3U8Util.addVideoToList(response, pageUrl, pageTitle);
        }
        response.getHttpURLConnection().disconnect();
        return Collections.emptyList();
    }

    /**
     * A plain MP4 file, offered for direct download (M3U8Util.addVideoToList leaves MP4 out).
     */
    private static List<VideoInfo> mp4(HttpRequestUtil.HeadRequestResponse response, String pageUrl, String pageTitle) throws IOException {
        String realUrl = response.getRealUrl();
        String length = response.getHeaderMap().get("content-length");
        long size = 0;
        if (length != null) {
            // A file the server says is empty (or whose length is garbled) is not offered; with no
            // length at all (chunked transfer) the size stays unknown, 0.
            try {
                size = Long.parseLong(length.trim());
            } catch (NumberFormatException ignored) {
            }
            if (size <= 0) {
                return Collections.emptyList();
            }
        }
        String fileName = pageTitle;
        if (fileName == null || fileName.trim().isEmpty()) {
            String path = new URL(realUrl).getPath();
            fileName = path.substring(path.lastIndexOf('/') + 1).replaceFirst("(?i)\\.mp4$", "");
        }
        if (fileName.trim().isEmpty()) {
            fileName = "video";
        }
        List<VideoInfo> list = new ArrayList<>();
        M3U8Util.addVideoItem(list, fileName.trim(), realUrl, "mp4", size, pageUrl, false, null, Uri.parse(pageUrl != null ? pageUrl : realUrl).getHost());
        // addVideoItem keeps the site as the page title; a direct file keeps the page's own.
        list.get(0).setSourcePageTitle(pageTitle);
        return list;
    }
}
