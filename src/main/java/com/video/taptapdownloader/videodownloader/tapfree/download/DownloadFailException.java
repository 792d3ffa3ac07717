/*
 * Checked exception thrown when a chunked download's destination file cannot be created.
 */
package com.video.taptapdownloader.videodownloader.tapfree.download;

final class DownloadFailException extends Exception {
    DownloadFailException(String message) {
        super(message);
    }
}
