/*
 * Connects the update library's download requests to the app's own download manager. startDownload
 * builds a DownloadRecord from the entity's URL and keeps it in mCurrentTask so that
 * cancelDownload can cancel it by id. It registers a callback that reposts each download event to
 * the main thread before passing it to the library's listener. When the listener accepts the
 * finished file, the library's APK install is started with it.
 */
package com.elnenex.sandbox.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnenex.sandbox.download.DownloadCallback;
import com.elnenex.sandbox.download.DownloadRecord;
import com.elnenex.sandbox.download.DownloadTasks;
import com.elnenex.sandbox.model.X8DataModel;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.service.OnFileDownloadListener;

import java.io.File;

public class X8UpdateDownloader implements com.xuexiang.xupdate.proxy.IUpdateDownloader {

    private Context mContext;
    /**
     * Main-thread handler: every listener call is posted through it, so the listener runs on the
     * main thread whatever thread the download manager reports from.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Only one download is tracked; a new startDownload replaces it, and cancelDownload reads it
     * and then clears it.
     */
    private DownloadRecord mCurrentTask;

    public X8UpdateDownloader(Context context) {
        mContext = context;
    }

    @Override
    public void cancelDownload() {
        if (mCurrentTask != null) {
            // Cancels by the record's id; clearing the field afterwards makes a second cancel do
            // nothing.
            X8DataModel.getInstance(mContext).getDownloadManager().cancelTask(mCurrentTask.id);
            mCurrentTask = null;
        }
    }

    @Override
    public void startDownload(UpdateEntity updateEntity, OnFileDownloadListener downloadListener) {
        DownloadRecord record = new DownloadRecord();
        record.appDestPath = DownloadTasks.getDestPath(updateEntity.getDownloadUrl());
        // The assignment inside the call sets appUrl before generateId runs, so the same URL gives
        // the same destination path and the same id.
        record.id = DownloadTasks.generateId(record.appUrl = updateEntity.getDownloadUrl(), record.appDestPath, false);
        // Creates the destination's parent directories so the manager can write the file there;
        // the mkdirs result is ignored.
        new File(record.appDestPath).getParentFile().mkdirs();
        // Stored before addTask, so a cancel issued straight after the start can still find the
        // task.
        mCurrentTask = record;
        X8DataModel.getInstance(mContext).getDownloadManager().addTask(record, new DownloadCallback() {
            @Override
            public void onComplete(long downloadId, long total, int status) {
                // When the listener is null, nothing is posted; each callback below follows the
                // same rule.
                if (downloadListener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            File downloadFile = new File(record.appDestPath);
                            // The status argument is not checked; installing depends only on
                            // onCompleted returning true for the file at appDestPath.
                            if (downloadListener.onCompleted(downloadFile)) {
                                com.xuexiang.xupdate._XUpdate.startInstallApk(mContext, downloadFile, updateEntity.getDownLoadEntity());
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(long downloadId, Throwable cause, int status) {
                if (downloadListener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Reports error code 4000 with the cause's message to the library
                            // first, then hands the cause itself to the listener.
                            com.xuexiang.xupdate._XUpdate.onUpdateError(4000, cause.getMessage());
                            downloadListener.onError(cause);
                        }
                    });
                }
            }

            @Override
            public void onPrepare() {
                super.onPrepare();
                if (downloadListener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            downloadListener.onStart();
                        }
                    });
                }
            }

            @Override
            public void onProgressUpdate(long loaded, long total, int status) {
                super.onProgressUpdate(loaded, total, status);
                // A fraction, not a percentage: loaded 512 of total 2048 gives 0.25. A total of
                // zero or below gives 0 instead of NaN or Infinity.
                float percent = total > 0 ? ((float)loaded / (float)total) : 0;
                if (downloadListener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            downloadListener.onProgress(percent, total);
                        }
                    });
                }
            }
        });
    }

    /**
     * Left empty, so the library's request to continue the download in the background has no
     * effect.
     */
    @Override
    public void backgroundDownload() {
    }
}
