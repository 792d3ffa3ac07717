package com.video.taptapdownloader.videodownloader.tapfree;

// Callbacks from XiazaiService to a bound client. The first argument is always the file name.
interface IDownloadListener {
    // fileName, percent, speed in bytes/s, human-readable downloaded size, downloaded bytes, total bytes
    void refreshUIDownloadProgress(String fileName, int percent, long speed, String downloadSize, long downloaded, long total);

    void refreshUIDownloadsuccess(String fileName);

    void refreshUIDownloadFailure(String fileName);
}
