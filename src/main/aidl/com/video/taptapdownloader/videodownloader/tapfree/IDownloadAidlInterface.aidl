package com.video.taptapdownloader.videodownloader.tapfree;

import com.video.taptapdownloader.videodownloader.tapfree.entity.greendao.VideoInfo;
import com.video.taptapdownloader.videodownloader.tapfree.IDownloadListener;

// The download service's binder interface (implemented in XiazaiService).
interface IDownloadAidlInterface {
    void startDownload(in VideoInfo videoInfo);

    void pauseDownload(in VideoInfo videoInfo);

    void pauseAllDownload();

    void startAllDownload(in List<VideoInfo> videoInfos);

    void pauseDownloadResouse(in VideoInfo videoInfo, boolean isCancel);

    void addDownloadResouse(in VideoInfo videoInfo);

    List<VideoInfo> getAllDownload();

    boolean isDownloading(in VideoInfo videoInfo);

    void registerListener(IDownloadListener downloadListener);

    void unRegisterListener(IDownloadListener downloadListener);
}
