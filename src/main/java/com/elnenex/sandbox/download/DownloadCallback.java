/*
 * An adapter with an empty body for all eight events, so a listener can be an anonymous subclass
 * that overrides only, for example, onComplete and onError. Any method added to DownloadListener
 * needs an empty body here too, or this class stops compiling.
 */
package com.elnenex.sandbox.download;

/**
 * A DownloadListener that ignores every event; callers override the ones they need.
 */
public class DownloadCallback implements DownloadListener {
    @Override
    public void onPrepare() {
    }

    @Override
    public void onReceiveFileLength(long downloaded, long total) {
    }

    @Override
    public void onProgressUpdate(long downloaded, long total, int speed) {
    }

    @Override
    public void onComplete(long downloaded, long total, int elapsedSeconds) {
    }

    @Override
    public void onError(long downloaded, Throwable error, int code) {
    }

    @Override
    public void onRetry(int retryCount, int delaySeconds) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onRemoved() {
    }
}
