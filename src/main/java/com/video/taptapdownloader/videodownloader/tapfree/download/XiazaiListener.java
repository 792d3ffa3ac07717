package com.video.taptapdownloader.videodownloader.tapfree.download;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;
import com.video.taptapdownloader.videodownloader.tapfree.utils.CommonUtils;

import java.util.List;
import java.util.Map;

/**
 * Turns okdownload's callbacks for one direct-file download into the three ProgressListener calls.
 * A cancelled task (a pause or delete) reports nothing, so MyDownloadTask's retry on error never
 * restarts a paused download.
 */
public class XiazaiListener extends DownloadListener4WithSpeed {
    private final ProgressListener progressListener;
    private long totalLength = -1;

    public XiazaiListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public void taskStart(DownloadTask task) {
    }

    @Override
    public void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaderFields) {
    }

    @Override
    public void connectEnd(DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaderFields) {
    }

    @Override
    public void infoReady(DownloadTask task, BreakpointInfo info, boolean fromBreakpoint, Listener4SpeedAssistExtend.Listener4SpeedModel model) {
        // 0 or less when the server sent no length (chunked transfer): reported as -1, like the
        // chunked download path does.
        totalLength = info.getTotalLength() > 0 ? info.getTotalLength() : -1;
    }

    @Override
    public void progressBlock(DownloadTask task, int blockIndex, long currentBlockOffset, SpeedCalculator blockSpeed) {
    }

    @Override
    public void progress(DownloadTask task, long currentOffset, SpeedCalculator taskSpeed) {
        int percent = totalLength > 0 ? (int) (currentOffset * 100 / totalLength) : -1;
        progressListener.progress(task.getUrl(), percent, taskSpeed.getBytesPerSecondAndFlush(),
                CommonUtils.humanReadableBytes(currentOffset, false), currentOffset, totalLength);
    }

    @Override
    public void blockEnd(DownloadTask task, int blockIndex, BlockInfo info, SpeedCalculator blockSpeed) {
    }

    @Override
    public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, SpeedCalculator taskSpeed) {
        if (cause == EndCause.COMPLETED) {
            progressListener.progressFinish(task.getUrl());
        } else if (cause != EndCause.CANCELED) {
            progressListener.progressError(task.getUrl());
        }
    }

    public interface ProgressListener {
        void progressError(String url);

        /**
         * percent and total are -1 when the length is unknown; speed is bytes per second
         * and downloadSize the downloaded amount in human-readable form.
         */
        void progress(String url, int percent, long speed, String downloadSize, long downloaded, long total);

        void progressFinish(String url);
    }
}
