/*
 * The callbacks a download reports through: preparation, file length, progress, retry waits, and
 * the end states complete, error, pause and removed. DownloadCallback gives them empty defaults.
 */
package com.elnenex.sandbox.download;

/**
 * What a DownloadTask reports, called on the task's own thread: bytes are the bytes on disk so far,
 * total the file's length, speed in bytes per second.
 */
public interface DownloadListener {
    void onPrepare();

    void onReceiveFileLength(long downloaded, long total);

    void onProgressUpdate(long downloaded, long total, int speed);

    void onComplete(long downloaded, long total, int elapsedSeconds);

    void onError(long downloaded, Throwable error, int code);

    void onRetry(int retryCount, int delaySeconds);

    void onPause();

    void onRemoved();
}
