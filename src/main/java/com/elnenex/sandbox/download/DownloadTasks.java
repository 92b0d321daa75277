/*
 * Derives a download's file path and task id from its URL, so the same URL always maps to the same
 * file and the same id.
 */
package com.elnenex.sandbox.download;

import android.net.Uri;

import com.elnenex.sandbox.app.X8Application;

import java.io.File;

/**
 * Where downloads go (the app's files/downloads, named after the URL's last path segment) and the
 * ids of their tasks.
 */
public class DownloadTasks {
    public static String getDestPath(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || name.isEmpty()) {
            // A URL with no last path segment is named after its hash code, written in hex.
            name = Integer.toHexString(url.hashCode());
        }
        return new File(new File(X8Application.getAppContext().getFilesDir(), "downloads"), name).getPath();
    }

    /**
     * The same URL to the same file gets the same id. The flag's meaning isn't known from its
     * callers; it doesn't change the id.
     */
    public static int generateId(String url, String destPath, boolean flag) {
        // Masking the sign bit keeps the id non-negative. The newline between the parts keeps
        // "a"+"bc" and "ab"+"c" from forming the same string.
        return (url + "\n" + destPath).hashCode() & 0x7fffffff;
    }
}
