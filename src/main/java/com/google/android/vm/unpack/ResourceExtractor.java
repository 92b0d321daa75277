/*
 * upload copies each source Uri through the content resolver into a file in target, streaming it
 * through one 8 KB buffer. The options decide whether anything happens at all and which
 * destination files are skipped.
 */
package com.google.android.vm.unpack;

import android.content.Context;
import android.net.Uri;

import com.google.android.sessions.FileUploader;
import com.google.android.sessions.SettingsStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

// Copies the given sources into the target folder, each under its last path segment, less those the filter refuses.
public class ResourceExtractor implements FileUploader {
    private final Context context;

    public ResourceExtractor(Context context) {
        this.context = context;
    }

    @Override
    public void upload(SettingsStore settings, List<Uri> sources, String target, UploadOptions options) throws Exception {
        // When the options are disabled, the method returns before the folder is even created.
        if (!options.enabled) {
            return;
        }
        File dir = new File(target);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException(target);
        }
        byte[] buffer = new byte[8192];
        for (Uri source : sources) {
            // Two sources with the same last segment write the same file, and the later one
            // replaces the earlier.
            File dst = new File(dir, source.getLastPathSegment());
            // The filter judges the destination File, not the source.
            if (options.fileFilter != null && !options.fileFilter.accept(dst)) {
                continue;
            }
            // Both streams close even on failure. An exception ends the whole upload, and the
            // remaining sources are not copied.
            try (InputStream in = context.getContentResolver().openInputStream(source);
                 OutputStream out = new FileOutputStream(dst)) {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
    }
}
