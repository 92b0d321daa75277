// Stand-in for XUpdate's OnFileDownloadListener: the progress of the update's download; onCompleted
// answers whether the APK is to be installed.
package com.xuexiang.xupdate.service;

import java.io.File;

public interface OnFileDownloadListener {
    void onStart();

    void onProgress(float progress, long total);

    boolean onCompleted(File file);

    void onError(Throwable throwable);
}
