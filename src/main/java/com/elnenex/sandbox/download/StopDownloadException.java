/*
 * Carries a numeric stop status out of download code, together with either a message or a cause.
 * getFinalStatus gives the status to whoever catches the exception.
 */
package com.elnenex.sandbox.download;

/**
 * Ends a download with one of DownloadTask's codes (300-314).
 */
public class StopDownloadException extends Exception {
    private final int code;

    public StopDownloadException(int code, String message) {
        super(message);
        this.code = code;
    }

    public StopDownloadException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public int getFinalStatus() {
        return code;
    }
}
