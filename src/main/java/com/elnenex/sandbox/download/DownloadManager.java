/*
 * Keeps download tasks by record id in two maps, running (tasks) and paused (pausedTasks), and
 * moves each task between them as callers add, pause and cancel. addTask resumes a paused task,
 * restarts one already known, or builds a new one from the record. pauseTask and cancelTask stop a
 * running task before moving or dropping it. The public methods are synchronized on the manager,
 * so each move between the two maps happens as one step.
 */
package com.elnenex.sandbox.download;

import com.elnenex.sandbox.util.MiscHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {
    private ExecutorService executor;

    /**
     * 下载任务组
     */
    private final Map<Integer, DownloadTask> tasks = new ConcurrentHashMap<Integer, DownloadTask>(16, 0.9f, 1);
    private final Map<Integer, DownloadTask> pausedTasks = new ConcurrentHashMap<Integer, DownloadTask>(16, 0.9f, 1);

    public DownloadManager(String cacheDir, int maxConnections) {
        init(cacheDir, maxConnections);
    }

    private void init(String cacheDir, int maxConnections) {
    }

    /**
     * Returns null when the URL does not parse, which makes addTask report false. Otherwise the
     * task's looper is started before the start request is sent.
     */
    private DownloadTask createTask(final String url, final String destination, DownloadListener listener, DownloadVerifyInfo verifyInfo) {
        // 先检测URL有效性
        URL test = null;

        try {
            test = new URL(url);
        } catch (MalformedURLException e1) {
        }

        if (test == null)
            return null;

        DownloadTask task = new DownloadTask(this, url, destination, listener, verifyInfo);
        task.startLooper();
        task.requestStart();
        return task;
    }

    private void startTask(DownloadTask task) {
        if (task != null && !task.isStarted()) {
            task.requestStart();
        }
    }

    private void stopTask(DownloadTask task) {
        if (task == null)
            return;

        if (task.isStarted()) {
            task.pause();
        }
    }

    /**
     * Removes the download target and its .dat and .cfg companions, whatever the task state.
     */
    public synchronized void deleteFiles(String destinationPath) {
        MiscHelper.deleteFile(destinationPath);
        MiscHelper.deleteFile(destinationPath + ".dat");
        MiscHelper.deleteFile(destinationPath + ".cfg");
    }

    /**
     * Created lazily on first use as a cached pool; the lock makes all callers share one pool.
     */
    public synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }

    /**
     * Looks in the running map first, and only a task found there is paused before being told to
     * quit, since a paused one was already stopped by pauseTask. Unknown ids are ignored.
     */
    public synchronized void cancelTask(int id) {
        DownloadTask task = tasks.get(id);
        if (task != null) {
            tasks.remove(id);
            stopTask(task);
            task.requestQuit();
            return ;
        }

        task = pausedTasks.get(id);
        if (task != null) {
            pausedTasks.remove(id);
            task.requestQuit();
            return ;
        }
    }

    public synchronized boolean addTask(DownloadRecord record, DownloadListener listener) {
        if (record == null)
            return false;

        DownloadTask task;
        // The verify data is rebuilt from the record on every call and handed to a resumed task
        // through updateConfig.
        DownloadVerifyInfo verifyInfo = new DownloadVerifyInfo();
        verifyInfo.fileLength = record.fileLength;
        verifyInfo.hashSize = record.hashSize;
        verifyInfo.headMd5 = record.headMd5;
        verifyInfo.tailCrc = record.tailCrc;
        verifyInfo.gameId = record.gameId;
        verifyInfo.id = record.id;
        verifyInfo.type = record.type;

        task = pausedTasks.remove(verifyInfo.id);
        if (task != null) {
            task.updateConfig(verifyInfo);
            startTask(task);
        }
        else if ((task = tasks.get(verifyInfo.id)) != null) {
            // A task with this id already in tasks is not doubled: a running one goes on (startDownload
            // ignores the request), one stopped by an error or done starts again; it keeps its listener.
            task.requestStart();
        }
        else {
            task = createTask(record.appUrl, record.appDestPath, listener, verifyInfo);
        }

        if (task != null) {
            // Stored under record.id, the same value the lookups above use through verifyInfo.id.
            tasks.put(record.id, task);
            return true;
        }
        return false;
    }

    public synchronized void pauseTask(int id) {
        DownloadTask task = tasks.get(id);

        if (task != null) {
            stopTask(task);
            // The task moves to pausedTasks even when it had not started and so was not paused.
            pausedTasks.put(id, tasks.remove(id));
        }
    }
    
}
