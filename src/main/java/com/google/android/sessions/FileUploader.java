package com.google.android.sessions;

import android.net.Uri;

import java.io.FileFilter;
import java.util.List;

public interface FileUploader {

    void upload(SettingsStore settings, List<Uri> sources, String target, UploadOptions options) throws Exception;

    class UploadOptions {

        public String label;

        public boolean enabled = true;
        public FileFilter fileFilter;

        public UploadOptions() {
        }
    }
}
