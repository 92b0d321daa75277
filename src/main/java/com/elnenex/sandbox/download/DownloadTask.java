/*
 * Runs one file download on its own HandlerThread. Every state change (start, pause, quit, flush,
 * progress, completion, worker error, restart, retry) arrives as a numbered Message and is handled
 * by TaskHandler on this thread. DownloadWorker runnables run on the DownloadManager executor and
 * reach the task only through messages or the shared ChunkPool and SegmentAllocator. startDownload
 * loads or creates a progress record, opens the output file and allocator, then probeServer picks
 * a mode: ranged multi-connection download on 206, or a single stream on 200. In ranged mode,
 * onFlush writes ready chunks in offset order and records them in the allocator. Size, head-MD5
 * and tail-CRC checks can force one restart. startLooper must run before any other request,
 * because handler is created only there.
 */
package com.elnenex.sandbox.download;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.elnenex.sandbox.util.MiscHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Future;

public class DownloadTask extends HandlerThread {
    /**
     * Used both as the allocator's segment unit and as the divisor for the connection count. For
     * example, 600 KiB remaining gives 600/256 = 2 connections; the count is clamped to between 1
     * and 4.
     */
    private static final int DOWNLOAD_BLOCK_SIZE = 256 * 1024;
    /**
     * Created in startLooper and set to null by quitThread, so no request may be posted after the
     * task has quit.
     */
    TaskHandler handler;
    /**
     * Live ranged workers, or the single prober in single-stream mode. The list is null until a
     * probe succeeds and again after releaseResources. onWorkerError compares its failure count
     * against the size of this list.
     */
    private ArrayList<DownloadWorker> workers;

    /**
     * Recreated on each start. flushChunks feeds it the size of every written chunk and checks
     * free space whenever accumulate returns true.
     */
    private StorageChecker storageChecker;

    /**
     * Opened "rw" in startDownload and written at absolute offsets by flushChunks. Single-stream
     * mode does not use it; it writes through its own FileOutputStream.
     */
    private RandomAccessFile outputFile;
    /**
     * Progress record kept at filePath + ".dat". prepareRecord loads or creates it.
     * releaseResources saves it and sets it to null, so every start reads it again from disk.
     */
    private DownloadConfig savedConfig;
    /**
     * Stays -1 until a probe calls setFileLength.
     */
    private long totalSize = -1;
    private String filePath;
    /**
     * Run time summed across runs. It is restored from savedConfig.duration on start and increased
     * in releaseResources.
     */
    private long elapsedSeconds = 0;
    private int retryCount = 0;

    private SegmentAllocator allocator;
    /**
     * Written by the task thread (onProgress, onDownloadComplete) and by the single-stream worker,
     * which resets it to 0. It is also read by worker threads in startMultiThread.
     */
    private volatile long downloadedBytes;
    /**
     * Counts raw bytes read from the network, including chunks later dropped by verification. It
     * is reset on each start.
     */
    private volatile long transferredBytes = 0;
    // 0 idle, 1 running, 2 completed, 3 stopped with error, 4 paused
    private int state = 0;
    // requested status: 1 started, 4 paused
    private int status = 0;
    /**
     * Set to 1 when an existing .dat record was loaded. probeServer then raises an error on
     * unexpected response codes instead of falling back to plain GET.
     */
    private int resumed = 0;
    private volatile long speed;

    /**
     * Worker threads feed it through addTransferred; onProgress reads it at most every 2 seconds.
     * startDownload resets it.
     */
    private SpeedMeter speedMeter = new SpeedMeter(120, 50);
    /**
     * failCode and failMessage are set by the verify methods, using the FAIL_VERIFY_* constants,
     * just before they return false.
     */
    private int failCode = -1;
    private String failMessage = "";
    private ChunkPool chunkPool;
    /**
     * Set by restartDownload before it restarts. Once true, restartDownload returns immediately
     * and all three verify methods pass, so verification can force at most one restart per task
     * object.
     */
    private boolean finished = false;

    /**
     * Only stores its arguments; no thread is started and no file or connection is opened. The
     * string passed to super becomes the thread name.
     */
    public DownloadTask(DownloadManager downloadManager,
                        String url, String filePath, DownloadListener listener, DownloadVerifyInfo verifyInfo) {
        super("com.fiftyone.module.download.DownloadTask");
        this.downloadManager = downloadManager;
        this.listener = listener;
        this.config = verifyInfo;

        this.url = url;
        this.filePath = filePath;

    }

    /**
     * HandlerThread.getLooper blocks until the started thread has prepared its looper, so the
     * handler can be built right away. Message 1 only stamps lastActiveTime.
     */
    public synchronized void startLooper() {
        if (!super.isAlive()) {
            super.start();
        }

        handler = new TaskHandler(getLooper());
        Message msg = Message.obtain();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    private void onBeforeProbe() {

    }

    /**
     * Self-reposting loop driven by message 5. Each pass writes up to 50 ready chunks and reports
     * their bytes, then posts message 5 again until the allocator is complete. The loop ends when
     * the task leaves the running state or flushChunks fails with -1. Since the repost is
     * immediate, the loop keeps polling even when a pass writes 0 bytes.
     */
    private void onFlush() {
        if (isRunning()) {
            int ret = flushChunks(50);
            if (ret != -1) {
                this.onProgress(ret);
                if (this.allocator.isComplete()) {
                    this.onDownloadComplete();
                } else {
                    this.sendFlushMessage();
                }
            }
        }
    }

    public boolean isCompleted() {
        return state == 2;
    }

    /**
     * Reached from message 7, from onFlush, and from startDownload when a loaded record is already
     * complete. A tail-CRC mismatch restarts the download, which happens only once. Otherwise the
     * record gets lastOffset equal to the full count and empty segments, so a later load sees a
     * finished file. State 2 is set before releaseResources; after that, isRunning is false, later
     * stopWithError calls are ignored, and a duplicate completion reaches fail() harmlessly. The
     * listener receives a final progress call with speed 0, then the elapsed seconds.
     */
    public void onDownloadComplete() {
        if (allocator != null && allocator.isComplete() && !isCompleted()) {
            if (!verifyCrc()) {
                restartDownload();
                return;
            }
            long downloaded = this.allocator.getDownloadedBytes();
            if (this.downloadedBytes != downloaded) {
                this.downloadedBytes = downloaded;
            }
            if (this.savedConfig != null) {
                this.savedConfig.lastOffset = this.downloadedBytes;
                this.savedConfig.segments.clear();
            }
            this.state = 2;
            releaseResources();
            this.onStopped();
            if (listener != null) {
                listener.onProgressUpdate(this.downloadedBytes, totalSize, 0);
                listener.onComplete(this.downloadedBytes, totalSize, (int) this.elapsedSeconds);
            }
        } else {
            fail(new StopDownloadException(312, "onDownloadComplete Error"));
        }
    }

    /**
     * Adds len to the running count. Every 500 ms it persists the allocator's allocated offset and
     * segments. Every 2000 ms it replaces the running sum with the allocator's own count and
     * reports speed, unless a pause was requested. Because the three timestamps start at 0, the
     * first call both saves and reports.
     */
    public void onProgress(int len) {
        this.downloadedBytes += len;
        final long now = System.currentTimeMillis();
        if (this.savedConfig != null) {
            if ((now - lastSaveTime) >= 500) {
                this.savedConfig.lastOffset = this.allocator.getAllocatedBytes();
                this.savedConfig.segments = this.allocator.getAllSegments();
                this.savedConfig.save();
                lastSaveTime = now;
            }
        }

        if ((now - lastProgressTime) >= 2000/* progress refresh interval */) {
            long downloaded = this.allocator.getDownloadedBytes();
            if (this.downloadedBytes != downloaded) {
                this.downloadedBytes = downloaded;
            }
            this.speed = speedMeter.getSpeed();
            lastProgressTime = now;
            if (listener != null && this.isRunning() && !this.isPausing()) {
                listener.onProgressUpdate(this.downloadedBytes, totalSize, (int) this.speed);
            }
        }
    }

    /**
     * Millisecond timestamps from System.currentTimeMillis; lastProgressTime and lastSaveTime
     * throttle onProgress.
     */
    private long lastActiveTime;
    private long lastProgressTime;
    private long lastSaveTime;

    /**
     * Returns the bytes written, 0 when nothing is ready, or -1 after calling fail. Chunks are
     * sorted by start so the writes advance through the file in order. Each written range is
     * marked done in the allocator and its chunk goes back to the pool. The finally block returns
     * any chunk left in the list, after an exception or the early -1 exit, to the pool.
     */
    private int flushChunks(int maxChunks) {
        List<ChunkPool.Chunk> chunks = null;
        try {
            chunks = chunkPool.takeReady(maxChunks);
            if (chunks.isEmpty())
                return 0;

            if (chunks.size() > 1) {
                Collections.sort(chunks, new Comparator<ChunkPool.Chunk>() {
                    @Override
                    public int compare(ChunkPool.Chunk o1, ChunkPool.Chunk o2) {
                        return (int) (o1.start - o2.start);
                    }
                });
            }
            int flushSize = 0;
            while (chunks.isEmpty() == false) {
                ChunkPool.Chunk chunk = chunks.get(0);
                int dataLen = (int) chunk.getLength();
                if (null != storageChecker) {
                    // When accumulate signals, the free space of the parent directory is compared
                    // against the allocator's unfinished byte count before the write.
                    if (storageChecker.accumulate(dataLen)) {
                        File file = new File(filePath);
                        if (!storageChecker.checkFreeSpace(file.getParent(), allocator.getUnfinishedBytes())) {
                            fail(new StopDownloadException(307, "not enough free space in the filesystem"));
                            return -1;
                        }
                    }
                }

                // seek followed by write places every chunk at its own file offset, so chunks from
                // different connections may arrive in any order.
                outputFile.seek(chunk.start);
                outputFile.write(chunk.data, 0, dataLen);
                allocator.updateSegment(new ByteRange(chunk.start, chunk.end));
                chunkPool.release(chunk);
                flushSize += dataLen;
                chunks.remove(chunk);
            }
            return flushSize;
        } catch (Exception e) {
            // An IOException whose message contains "enospc" or "no space", in any case, is
            // reported with code 307, the same as the free-space check. Other IO failures give
            // 308, and non-IO failures give 304.
            if (e instanceof IOException) {
                String msg = e.getMessage();
                if(msg!=null) {
                    msg = msg.toLowerCase();
                    if(msg.contains("enospc")||msg.contains("no space")){
                        fail(new StopDownloadException(307, "not enough free space in the filesystem"));
                        return -1;
                    }
                }
                fail(new StopDownloadException(308, e));
            } else {
                fail(new StopDownloadException(304, e));
            }
            return -1;
        } finally {
            if (null != chunks) {
                for (ChunkPool.Chunk c : chunks) {
                    chunkPool.release(c);
                }
                chunks.clear();
            }
        }
    }

    /**
     * Called from worker threads for every filled chunk; its total drives the speed shown by
     * onProgress.
     */
    private void addTransferred(int l) {
        this.transferredBytes += l;
        this.speedMeter.addBytes(l);
    }

    /**
     * These senders let worker threads hand work to the task thread: 7 runs onDownloadComplete, 6
     * runs onProgress with arg1 bytes, and 5 runs onFlush.
     */
    private void sendSuccessMessage() {
        Message msg = Message.obtain();
        msg.what = 7;
        handler.sendMessage(msg);
    }

    private void sendProgressMessage(int bytes) {
        Message msg = Message.obtain();
        msg.what = 6;
        msg.arg1 = bytes;
        handler.sendMessage(msg);
    }


    private void sendFlushMessage() {
        Message msg = Message.obtain();
        msg.what = 5;
        handler.sendMessage(msg);
    }



    /**
     * The task fails only once every listed worker has reported an error. With 3 workers, the
     * first two errors are only counted, and the third stops the task with the errorCode last
     * stored by a worker. The count is reset in startDownload.
     */
    private void onWorkerError(Throwable e) {
        this.failedWorkers++;
        if (this.failedWorkers >= this.workers.size()) {
            stopWithError(e, this.errorCode);
        }
    }

    /**
     * Stops with code 0; like stopWithError, it does nothing unless the task is running.
     */
    private void fail(Throwable t) {
        stopWithError(t, 0);
    }

    /**
     * Acts only in the running state. Setting state 3 first makes nested or later failures return
     * at the guard. The listener is told only when no error is stored, or when the new error's
     * toString differs from the stored one, so the same error is not reported twice. startDownload
     * clears the stored error.
     */
    private void stopWithError(Throwable e, int code) {
        if (this.isRunning() == false) {
            return;
        }
        state = 3;

        releaseResources();

        if (e instanceof StopDownloadException) {
            StopDownloadException sde = (StopDownloadException) e;
            sde.getFinalStatus();
        }

        this.onStopped();
        boolean fail = false;
        if (null == this.error) {
            fail = true;
            this.error = e;
        } else {
            String oldString = this.error == null ? "" : this.error.toString();
            String errorString = (e == null) ? "" : e.toString();
            if (oldString != null && oldString.equals(errorString) == false) {
                fail = true;
                this.error = e;
            }
        }
        if (listener != null && fail) {
            listener.onError(downloadedBytes, e, code);
        }

        if (fail) {
            String errorReason = "" + code;
            if (null != e) {
                errorReason += "_" + e.getMessage();
            } else {
                errorReason += "_" + "";
            }
        }
    }

    private void onStopped() {

    }

    private DownloadManager downloadManager;
    private DownloadListener listener;
    private DownloadVerifyInfo config;

    private String url;

    private Throwable error;

    private int failedWorkers;
    private int errorCode;
    private long lastWriteCount = 0;

    private boolean firstRead = true;

    private void recordActivity() {
        lastActiveTime = System.currentTimeMillis();
    }

    /**
     * Ignored while already running. State 1 is set first so that fail and stopWithError inside
     * the setup can act. A record that is already complete finishes without any network traffic.
     * Otherwise counters, retries, rangeSupported and the one-shot size and head checks are reset,
     * and the probe runs synchronously on this thread. A malformed url is a MalformedURLException,
     * which is an IOException, so it is reported with code 306. Other exceptions stop with code
     * -100.
     */
    private void startDownload() {
        if (this.isRunning()) {
            return;
        }

        try {
            this.state = 1;

            this.originalLocation = this.location = new URL(url);
            this.error = null;
            this.prepareRecord();

            if (null != listener) {
                listener.onPrepare();
            }
            if (chunkPool != null) {
                chunkPool = null;
            }
            chunkPool = new ChunkPool();
            this.outputFile = new RandomAccessFile(this.filePath, "rw");
            this.storageChecker = new StorageChecker();

            if (null != allocator) {
                allocator = null;
            }
            this.allocator = new SegmentAllocator(DOWNLOAD_BLOCK_SIZE);

            if (this.savedConfig != null) {
                this.allocator.setFileLength(this.savedConfig.fileLength);
                this.allocator.setAllocatedBytes(this.savedConfig.lastOffset);
                this.allocator.addPendingSegments(this.savedConfig.segments);
                this.elapsedSeconds = this.savedConfig.duration;
            }
            if (this.allocator.isComplete()) {
                onDownloadComplete();
                return;
            }

            this.downloadedBytes = this.allocator.getDownloadedBytes();
            this.transferredBytes = 0;

            this.speedMeter.reset();
            this.rangeSupported = true;
            this.failedWorkers = 0;
            this.retryCount = 0;
            this.sizeChecked = false;
            this.headChecked = false;

            startTime = System.currentTimeMillis();

            this.probeAndDownload();

        } catch (Exception e) {
            if (e instanceof IOException) {
                fail(new StopDownloadException(306, e));
            } else {
                stopWithError(e, -100);
            }
        }
    }

    /**
     * The probing worker runs here on the task thread, not on the executor. When the probe fails,
     * its connection is closed and up to 5 delayed re-probes are scheduled. After that, the task
     * stops with the probe's last HTTP response code.
     */
    private void probeAndDownload() {
        if (this.isRunning() == false) {
            return;
        }
        DownloadWorker worker = new DownloadWorker();
        try {
            worker.probeServer();
        } catch (Exception ex) {
            worker.disconnect();
            if (!retryAfterError(ex)) {
                int responseCode = worker.getResponseCode();
                stopWithError(ex, responseCode);
            }
        }
    }

    /**
     * The delay is min(10000, n * 2000) ms, so attempts 1 to 5 wait 2, 4, 6, 8 and 10 seconds; the
     * listener gets the delay in whole seconds. The sixth failure returns false. The counter is
     * reset only in startDownload.
     */
    private boolean retryAfterError(Exception ex) {
        retryCount++;
        if (retryCount <= 5) {
            int delay = Math.min(10000, retryCount * 2000);
            if (listener != null) {
                listener.onRetry(retryCount, delay / 1000);
            }
            sendRetryMessage(delay);
            return true;
        }
        return false;
    }

    /**
     * Message 10 runs probeAndDownload after the delay. pauseDownload removes pending ones so a
     * paused task does not probe again.
     */
    private void sendRetryMessage(long delay) {
        Message msg = Message.obtain();
        msg.what = 10;
        handler.sendMessageDelayed(msg, delay);
    }

    /**
     * Posted from worker threads when verifySize or verifyHeadMd5 fails; message 9 runs
     * restartDownload on the task thread.
     */
    private synchronized void sendRestartDownloadMessage() {
        Message msg;
        msg = Message.obtain();
        msg.what = 9;
        handler.sendMessage(msg);
    }

    /**
     * Resetting state to 0 lets startDownload pass its running guard. Deleting the .dat file keeps
     * the discarded progress from being reloaded by prepareRecord. Setting finished before the
     * restart makes this a one-shot path: verification passes on the new run, and any further
     * restart request returns at the top.
     */
    private void restartDownload() {
        if (finished) {
            return;
        }
        this.state = 0;
        this.releaseResources();
        if (null != allocator) {
            allocator = null;
        }
        this.lastlocation = this.location;
        this.location = this.originalLocation;
        if (tempPath != null) {
            File tmpFile = new File(tempPath);
            tmpFile.delete();
        }
        finished = true;
        this.startDownload();
    }

    private void cancelRetryMessage() {
        handler.removeMessages(10);
    }

    private boolean sizeChecked = false;

    /**
     * Runs its comparison once per start. When the expected length in config is positive and
     * differs from the probed totalSize, it records failCode 0 and returns false. For example, an
     * expected 1000 against a server-reported 1200 fails once; every later call returns true
     * because sizeChecked is already set.
     */
    private boolean verifySize() {
        if (sizeChecked) {
            return true;
        }
        if (!finished && this.config != null && this.config.fileLength > 0) {
            if (this.config.fileLength != this.totalSize) {
                this.failCode = FAIL_VERIFY_SIZE;
                this.failMessage = String.format("check size not passed - size:%d local size:%d", this.config.fileLength, this.totalSize);
                sizeChecked = true;
                return false;
            }
        }
        sizeChecked = true;
        return true;
    }

    /**
     * Values stored in failCode by the verify methods, alongside a formatted failMessage.
     */
    private static final int FAIL_VERIFY_HEADER_MD5 = 1;
    private static final int FAIL_VERIFY_TAIL_CRC = 2;

    private static final int FAIL_VERIFY_SIZE = 0;

    private boolean headChecked = false;

    /**
     * Checks only the chunk that starts at offset 0. For that chunk the end offset passed in
     * equals its length. With hashSize 64, the first 65536 bytes are hashed and compared with
     * headMd5. If the first chunk is shorter than the window, the check is skipped but still
     * marked done, so it is never tried again during this start.
     */
    private boolean verifyHeadMd5(long offset, long length, byte[] data) {
        if (headChecked) {
            return true;
        }
        if (!finished && this.config != null && offset == 0 /*第一段数据块*/) {
            // 要求头部块长度大于0
            if (this.config.hashSize > 0 &&
                    // 要求md5值不为null，并且不应当为"0"
                    !TextUtils.isEmpty(this.config.headMd5) && !"0".equals(this.config.headMd5)) {
                if (length >= (this.config.hashSize * 1024/* 头部块大小:KB */)) {
                    final String md5 = Digests.safeMd5(data, 0, this.config.hashSize * 1024);
                    if (!this.config.headMd5.equals(md5)) {
                        this.failCode = FAIL_VERIFY_HEADER_MD5;
                        this.failMessage = String.format("check headMd5 not passed - md5:%s,local md5:%s", this.config.headMd5, md5);
                        headChecked = true;
                        return false;
                    }
                }
            }
            headChecked = true;
        }
        return true;
    }

    /**
     * Reads the last hashSize KB of the file on disk and compares its CRC32 string with tailCrc.
     * The check passes without reading when the task has already restarted, when there is no
     * config, when hashSize is not positive, when tailCrc is empty or "0", or when the file is
     * shorter than the window. Open and read errors also count as a pass.
     */
    private boolean verifyCrc() {
        if (finished) {
            return true;
        }
        if (this.config == null) {
            return true;
        }
        if (this.config.hashSize <= 0) {
            return true;
        }
        if (TextUtils.isEmpty(this.config.tailCrc)) {
            return true;
        }
        if ("0".equals(this.config.tailCrc)) {
            return true;
        }

        RandomAccessFile f = null;
        try {
            f = new RandomAccessFile(this.filePath, "rw");
            int datalength = this.config.hashSize * 1024/* 头部块大小:KB */;
            if(f.length()>=datalength){
                f.seek(f.length()-datalength);
                byte[] data = new byte[datalength];
                f.readFully(data);
                final String crc32 = Digests.safeCrc32(data, 0, datalength);
                if (!this.config.tailCrc.equals(crc32)) {
                    this.failCode = FAIL_VERIFY_TAIL_CRC;
                    this.failMessage = String.format("check crc not passed - crc:%s local crc:%s", this.config.tailCrc, crc32);
                    return false;
                }
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (f != null) {
                MiscHelper.closeQuietly(f);
            }
        }
        return true;
    }

    /**
     * All message handling runs on the task thread, so the state fields changed here need no
     * locking among themselves. Exceptions are caught and logged so one bad message does not end
     * the looper.
     */
    private class TaskHandler extends Handler {
        TaskHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        recordActivity();
                        break;
                    case 2:
                        quitThread();
                        break;
                    case 3:
                        startDownload();
                        break;
                    case 4:
                        pauseDownload();
                        break;

                    case 6:
                        onProgress(msg.arg1);
                        break;
                    case 7:
                        onDownloadComplete();
                        break;
                    case 8:
                        onWorkerError((Throwable) msg.obj);
                        break;
                    case 9:
                        restartDownload();
                        break;

                    case 5:
                        onFlush();
                        break;

                    case 10:
                        probeAndDownload();
                        break;

                    default:
                        Log.e(DownloadTask.class.getName(), "default msg error. msg=" + msg.toString());
                        break;

                }
                super.handleMessage(msg);

            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.e(DownloadTask.class.getName(), e.getMessage());
                }
            }
        }
    }

    /**
     * Looper.quit drops any messages still queued, including delayed retries. The listener is told
     * the task was removed.
     */
    private void quitThread() {
        this.getLooper().quit();
        handler = null;
        if (this.listener != null) {
            this.listener.onRemoved();
        }
    }

    /**
     * State 4 is set before releaseResources so that it takes the pause path: after workers stop,
     * it waits 500 ms when ranges are in use and flushes any chunks still waiting before the file
     * is closed and the record saved.
     */
    private void pauseDownload() {
        if (!this.isRunning()) {
            return;
        }

        this.state = 4;
        releaseResources();
        this.onStopped();
        if (this.listener != null) {
            this.listener.onPause();
        }
        cancelRetryMessage();
    }

    private void closeFile() {
        if (outputFile != null) {
            try {
                outputFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outputFile = null;
        }
    }

    private long startTime;

    /**
     * The order matters. Workers are first told to stop, then their futures are cancelled with
     * interruption, and the list is dropped. In a pause, remaining chunks are flushed before the
     * file closes. Elapsed time is added, and finally the record is saved with the allocator's
     * offset and segments and set to null, so the next start reloads it.
     */
    private void releaseResources() {
        if (null != workers && workers.size() > 0) {
            for (DownloadWorker w : workers) {
                w.stopWorker();
            }
            if (this.isPaused() && this.rangeSupported) {
                SystemClock.sleep(500);
            }
            for (DownloadWorker w : workers) {
                w.cancelTask();
            }
            workers.clear();
            workers = null;
        }
        if (this.isPaused()) {
            // A flush during a pause cannot call fail with effect, because fail acts only in the
            // running state; write errors here are silently dropped.
            flushChunks(0);
        }
        closeFile();
        // Integer division: a run that started 125500 ms ago adds 125 seconds.
        if (this.startTime > 0) {
            long duration = (System.currentTimeMillis() - this.startTime) / 1000;
            this.elapsedSeconds += duration;
            startTime = 0;
        }

        if (null != savedConfig) {
            savedConfig.duration = this.elapsedSeconds;
            if (null != allocator) {
                this.savedConfig.lastOffset = this.allocator.getAllocatedBytes();
                this.savedConfig.segments = this.allocator.getAllSegments();
            }
            this.savedConfig.save();
            savedConfig.closeFile();
            this.savedConfig = null;
        }
    }

    private URL originalLocation;
    private URL lastlocation;
    private URL location;

    private String tempPath;

    /**
     * Three cases. If the output file and .dat both exist, the record is loaded and resumed
     * becomes 1; a record that fails to load is deleted. If the output exists without a .dat, a
     * new record is created and filled from filePath + ".cfg" or, failing that, from the database
     * by url. If there is no output file, a stray .dat is deleted and a fresh record is made.
     */
    private boolean prepareRecord() {
        if (this.savedConfig != null) {
            return true;
        }
        tempPath = this.filePath + ".dat";
        File fileDownloading = new File(this.filePath);
        File tmpFile = new File(tempPath);

        boolean recover = false;
        boolean recoverCFG = false;
        if (fileDownloading.exists() && fileDownloading.isFile()) {
            if (tmpFile.exists() && tmpFile.isFile()) {
                this.savedConfig = DownloadConfig.load(tempPath);
                if (null != this.savedConfig) {
                    this.savedConfig.loadFromFile();
                } else {
                    tmpFile.delete();
                }
            }
            recover = true;
        } else
            if (tmpFile.exists() && tmpFile.isFile()) {
                tmpFile.delete();
            }

        if (null == this.savedConfig) {
            this.savedConfig = DownloadConfig.create(tempPath);
            if (this.savedConfig != null && recover) {
                final String cfgPath = this.filePath + ".cfg";
                if (this.savedConfig.recoverFromOldCfg(cfgPath)) {
                    recoverCFG = true;
                }
                if (!recoverCFG) {
                    this.savedConfig.loadFromDatabase(url);
                }
            }
            this.resumed = 0;
        } else {
            this.resumed = 1;
        }
        if (null != this.savedConfig) {
            if (this.savedConfig.verifyInfo == null) {
                this.savedConfig.verifyInfo = this.config;
            }
            this.savedConfig.url = this.url;
            return true;
        }
        return false;

    }

    private Future submitTask(Runnable task) {
        return this.downloadManager.getExecutor().submit(task);
    }

    /**
     * The worker has two roles. With index -1 it is the prober used by probeAndDownload and
     * chooses the mode. With an index it runs runRanges on the executor. Each worker owns one
     * connection at a time in conn.
     */
    private class DownloadWorker implements Runnable {
        private int index;

        private int responseCode;

        private int retryCount = 0;
        private Future future;
        private HttpURLConnection conn;

        private boolean running = true;

        public DownloadWorker(int idx) {
            this.index = idx;
        }

        public DownloadWorker() {
            this.index = -1;
        }

        /**
         * cancel(true) interrupts the running thread, which ends blocking reads and the retry
         * sleep.
         */
        private void cancelTask() {
            if (null != this.future) {
                if (!this.future.isDone()) {
                    this.future.cancel(true);
                }
            }
        }

        /**
         * An empty or missing Content-Type counts as binary. A type containing text, image, audio,
         * video or a JavaScript type does not; for example "text/html; charset=utf-8" returns
         * false. Without a connection it returns false.
         */
        private boolean isBinaryContent() {
            if (null != conn) {
                String ct = conn.getContentType();
                if (!TextUtils.isEmpty(ct)
                        && (ct.contains("application/javascript")
                        || ct.contains("application/x-javascript")
                        || ct.contains("image")
                        || ct.contains("text") || ct.contains("audio") || ct
                        .contains("video"))) {
                    return false;
                } else {
                    return true;
                }

            } else {
                return false;
            }
        }

        /**
         * Closes the probe connection, then sizes the pool from the bytes still missing. For
         * example, a 10 MiB file with 9.6 MiB done leaves about 410 KiB, which gives 1 connection;
         * 5 MiB left would give 20, clamped to 4. Each worker is submitted before it is listed.
         * The prober is not added, and the flush loop starts right away.
         */
        private void startMultiThread() throws Exception {
            if (listener != null) {
                listener.onReceiveFileLength(downloadedBytes, totalSize);
            }
            disconnect();

            long remain = totalSize - downloadedBytes;
            if (remain < 0) {
                remain = 0;
            }
            int nConnections = (int) (remain / DOWNLOAD_BLOCK_SIZE);
            if (nConnections < 1) {
                nConnections = 1;
            }

            if (nConnections > 4) {
                nConnections = 4;
            }
            if (workers == null) {
                workers = new ArrayList<DownloadWorker>(nConnections);
            } else {
                workers.clear();
            }
            DownloadWorker w;
            for (int i = 0; i < nConnections; i++) {
                w = new DownloadWorker(i);
                w.future = submitTask(w);
                workers.add(w);
            }
            sendFlushMessage();
        }

        /**
         * Only a flag; the loops check it between reads, and cancelTask interrupts any blocked
         * I/O.
         */
        private void stopWorker() {
            running = false;
        }

        /**
         * Takes the number after the last '/': "bytes 0-127/5000" gives 5000. A missing header
         * gives 0, and an unparsable total such as "*" raises code 301.
         */
        private long parseTotalLength() throws StopDownloadException {
            String range = conn.getHeaderField("Content-Range");
            long len = 0;
            if (range != null) {
                try {
                    len = Long.parseLong(range.substring(range.lastIndexOf('/') + 1));
                } catch (Exception e) {
                    throw new StopDownloadException(301, "Content-Range parse 0");
                }
            }
            return len;
        }

        /**
         * Converts the inclusive header range to an exclusive end: "bytes 0-127/5000" gives [0,
         * 128). A missing or malformed header yields null, and the caller keeps the range it
         * requested.
         */
        private ByteRange parseContentRange(){
            ByteRange range = null;
            String rangeString = conn.getHeaderField("Content-Range");
            if(rangeString!=null){
                try{
                    long start = Long.parseLong(rangeString.substring(rangeString.indexOf(' ')+1, rangeString.indexOf('-')));
                    long end = Long.parseLong(rangeString.substring(rangeString.indexOf('-')+1, rangeString.indexOf('/')))+1;
                    range = new ByteRange(start, end);
                }catch (Exception e){
                }
            }
            return range;
        }

        /**
         * Splits one response into pool chunks. With a range of [0, 2500) and chunks of 1000
         * bytes, the chunks cover [0, 1000), [1000, 2000) and [2000, 2500); the loop ends when
         * rangeEnd reaches end or the stream ends. A chunk that the ready queue refuses goes back
         * to the pool. A verification failure posts a restart and returns false. Interruption ends
         * the method quietly; other errors are rethrown with code 305.
         */
        private boolean downloadRange(long start, long end) throws Exception {
            InputStream in = null;
            ChunkPool.Chunk chunk = null;
            try {
                ByteRange responseRange = parseContentRange();
                if(responseRange!=null){
                    start = responseRange.start;
                    end = responseRange.end;
                }
                in = conn.getInputStream();
                int count = 0;
                int length;
                while (running) {
                    // Moves start past the previous chunk's bytes; count is 0 on the first pass
                    // and after a failed acquire, so no offset is added twice.
                    start += count;
                    chunk = chunkPool.acquire();
                    if (null == chunk) {
                        // the previous count has already been added to start
                        count = 0;
                        continue;
                    }
                    int dataLen = (int) chunk.getDataSize();
                    count = 0;
                    do {
                        length = in.read(chunk.data, count, dataLen - count);
                        if (length > 0) {
                            if (firstRead) {
                                firstRead = false;
                            }
                            count += length;
                        }

                        if (length < 0 || count >= dataLen) {
                            break;
                        }

                    } while (running);

                    addTransferred(count);

                    // Clipping keeps a chunk from claiming bytes past the allocated segment when
                    // the server sends more than was asked.
                    long rangeEnd = start + count;
                    if (rangeEnd > end) {
                        rangeEnd = end;
                    }

                    chunk.setRange(start, rangeEnd);

                    if (verifySize() && verifyHeadMd5(chunk.start, chunk.end, chunk.data)) {
                        if (!chunkPool.offerReady(chunk)) {
                            chunkPool.release(chunk);
                        }
                        chunk = null;

                        if (length < 0 || rangeEnd == end) {
                            break;
                        }
                    } else {
                        sendRestartDownloadMessage();
                        chunkPool.release(chunk);
                        return false;
                    }

                }
            } catch (Exception e) {
                if (null != chunk) {
                    chunkPool.release(chunk);
                }
                if (!(e instanceof InterruptedException)) {
                    throw new StopDownloadException(305, e.getMessage());
                }
            } finally {
                MiscHelper.closeQuietly(in);
                disconnect();
                conn = null;
            }
            return true;
        }

        private void disconnect() {
            if (null != conn) {
                conn.disconnect();
                conn = null;
            }
        }

        /**
         * Uses the same 2 to 10 second backoff as retryAfterError but sleeps on the worker thread.
         * From the second attempt on, the shared location goes back to originalLocation, dropping
         * redirects followed so far. An interrupted sleep still returns true; the run loop then
         * stops if running was cleared.
         */
        private boolean retryAfterFail(Exception ex) {
            retryCount++;
            if (retryCount <= 5) {
                int delay = Math.min(10000, retryCount * 2000);

                if (retryCount != 1) {
                    if (retryCount <= 3) {
                        location = originalLocation;
                    } else if (retryCount > 3) {
                        location = originalLocation;
                    }
                }

                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                return true;
            }
            return false;
        }

        /**
         * Redirects are handled by the callers through the Location header. Identity encoding
         * keeps the byte counts and Range offsets equal to raw file bytes.
         */
        private void configureGet(HttpURLConnection conn) throws ProtocolException {
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setRequestProperty("User-Agent", "NineGameClient/android");
            conn.setRequestMethod("GET");
        }

        /**
         * Used by probeServer together with "Range: bytes=0-127" while ranges are still assumed to
         * work.
         */
        private void configureHead(HttpURLConnection conn) throws ProtocolException {
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setRequestProperty("User-Agent", "NineGameClient/android");
            conn.setRequestMethod("HEAD");
        }

        /**
         * Used after a 200 probe. The stream is read from the probe's own connection, which is why
         * it is not closed here. FileOutputStream truncates the file, and writing starts at offset
         * 0. Each full buffer, or the remainder at end of stream, is written and reported.
         * Afterwards the run succeeds if the allocator is complete. If nothing was downloaded
         * while ranges were assumed, ranges are dropped and the probe repeats at once. Any other
         * outcome is error 314.
         */
        private void startSingleThread() throws Exception {
            downloadedBytes = 0;
            if (listener != null) {
                listener.onReceiveFileLength(downloadedBytes, totalSize);
            }
            if (workers == null) {
                workers = new ArrayList<DownloadWorker>(1);
            } else {
                workers.clear();
            }

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    FileOutputStream fileOut = null;
                    try {
                        ChunkPool.Chunk chunk = new ChunkPool.Chunk();
                        int dataLen = (int) chunk.getDataSize();

                        InputStream in = null;
                        try {
                            fileOut = new FileOutputStream(filePath);
                            in = conn.getInputStream();
                            int length = 0;
                            int count = 0;
                            long offset = 0;

                            while (running && length >= 0) {
                                length = in.read(chunk.data, count, dataLen - count);

                                if (length > 0) {
                                    if (firstRead) {
                                        firstRead = false;
                                    }
                                    count += length;
                                    // Writes happen only after the buffer is full or the stream
                                    // ends; zero-length reads just loop.
                                    if (count < dataLen)
                                        continue;
                                } else if (length == 0) {
                                    continue;
                                }

                                addTransferred(count);
                                if (verifySize() && verifyHeadMd5(chunk.start, chunk.end, chunk.data)) {
                                    fileOut.write(chunk.data, 0, count);

                                    offset += count;
                                    allocator.setAllocatedBytes(offset);
                                    chunk.advance(count);

                                    sendProgressMessage(count);
                                } else {
                                    sendRestartDownloadMessage();
                                    return;
                                }
                                count = 0;
                            }
                            if (allocator.isComplete()) {
                                sendSuccessMessage();
                            } else {
                                // For example, when a HEAD probe gets 200, the body read here is
                                // empty, so the run ends incomplete with nothing downloaded; this
                                // path switches to plain GET and probes again.
                                if(allocator.getDownloadedBytes()==0 && rangeSupported){
                                    // 断点续传失败。重新尝试，不支持断点续传
                                    rangeSupported = false;
                                    sendRetryMessage(0);
                                }else{
                                    sendErrorMessage(new StopDownloadException(314, ""));
                                }
                            }
                        } finally {
                            MiscHelper.closeQuietly(in);
                            MiscHelper.closeQuietly(fileOut);
                            disconnect();
                            conn = null;
                        }
                    } catch (Exception e) {
                        // Passes the probe's HTTP code along for onWorkerError; with a single
                        // listed worker, the first error stops the task.
                        errorCode = responseCode;

                        if (e instanceof IOException) {
                            sendErrorMessage(new StopDownloadException(308, e));
                        } else {
                            sendErrorMessage(e);
                        }
                    } finally {
                        MiscHelper.closeQuietly(fileOut);
                    }
                }
            };
            this.future = submitTask(r);
            workers.add(this);
        }

        /**
         * Takes segments from the allocator for this index until none remain. Range end is
         * exclusive, so [0, 262144) is sent as bytes=0-262143. Only 206 is accepted. Up to 5
         * redirects in total per call update the shared location; any other code throws 303. When
         * no segment is free and the download is not complete, promotePending is called and the
         * loop asks again. A failed verification ends the worker.
         */
        private void runRanges() throws Exception {
            int redirect = 0;
            ByteRange range;
            while (running) {
                range = allocator.allocateSegment(index);
                if (null != range) {
                    long pos = range.start;
                    long end = range.end;
                    for (; ; ) {
                        conn = (HttpURLConnection) location.openConnection();
                        if (null != hostUrl) {
                            // When hostUrl is set, its host is sent as the Host header on every
                            // connection.
                            conn.setRequestProperty("Host", hostUrl.getHost());
                        }
                        this.configureGet(conn);

                        conn.setRequestProperty("Range", "bytes=" + pos + "-"
                                + (end - 1));

                        responseCode = conn.getResponseCode();

                        if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
                            break;
                        } else if ((responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) && redirect < 5) {
                            redirect++;
                            String nextLocation = conn.getHeaderField("Location");
                            location = new URL(location, nextLocation);
                            disconnect();
                            conn = null;
                        } else {
                            throw new StopDownloadException(303,
                                    "responseCode error in multi-thread downloading,responseCode:" + responseCode);
                        }
                    }

                    if (!downloadRange(pos, end)) {
                        disconnect();
                        conn = null;
                        break;
                    }
                } else {
                    if (allocator.isComplete()) {
                        break;
                    }
                    allocator.promotePending();
                }
            }
        }

        /**
         * Up to five rounds: a HEAD with bytes=0-127 while ranges are assumed, otherwise a GET.
         * Redirects and 204, 205 or 202 cause another round. A binary 206 or 200 checks the length
         * against any saved length, then starts ranged or single-stream mode. A non-binary reply
         * first drops ranges, then fails with 302 on the next round. After five rounds it throws
         * 300.
         */
        private void probeServer() throws Exception {
            for (int i = 0; i < 5; i++) {
                onBeforeProbe();
                disconnect();
                conn = (HttpURLConnection) location.openConnection();
                if (null != hostUrl) {
                    conn.setRequestProperty("Host", hostUrl.getHost());
                }
                if (rangeSupported) {
                    configureHead(conn);
                    conn.setRequestProperty("Range", "bytes=0-127");
                } else {
                    configureGet(conn);
                }
                responseCode = conn.getResponseCode();

                switch (responseCode) {
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                        String location = conn.getHeaderField("Location");
                        DownloadTask.this.location = new URL(
                                DownloadTask.this.location, location);
                        disconnect();
                        break;
                    case HttpURLConnection.HTTP_RESET:
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        // 不支持分段传输
                        rangeSupported = false;
                        break;
                    case HttpURLConnection.HTTP_PARTIAL:
                        if (!isBinaryContent()) {
                            if (rangeSupported) {
                                rangeSupported = false;
                            } else {
                                throw new StopDownloadException(302, "wrong content type");
                            }
                        } else {
                            setFileLength(parseTotalLength());
                            // An allocator length of 0 means no saved length, so the probed size
                            // is adopted; a different saved length fails with 309 rather than
                            // mixing data from two files.
                            if (allocator.getFileLength() == 0) {
                                allocator.setFileLength(totalSize);
                            } else {
                                if (allocator.getFileLength() != totalSize) {
                                    throw new StopDownloadException(309,
                                            "saved file length is not match with content length");
                                }
                            }
                            startMultiThread();
                            return;
                        }
                        break;
                    case HttpURLConnection.HTTP_OK:
                        // A non-binary 200 while ranges are assumed falls through to the 202 case,
                        // which only repeats rangeSupported = false before the next round.
                        if (!isBinaryContent()) {
                            if (rangeSupported) {
                                rangeSupported = false;
                            } else {
                                throw new StopDownloadException(302, "wrong content type");
                            }
                        } else {
                            // getContentLength gives an int, and -1 when the header is absent.
                            setFileLength(conn.getContentLength());
                            if (allocator.getFileLength() == 0) {
                                allocator.setFileLength(totalSize);
                            } else {
                                if (allocator.getFileLength() != totalSize) {
                                    throw new StopDownloadException(309,
                                            "saved file length is not match with content length");
                                }
                            }
                            startSingleThread();
                            return;
                        }

                    case HttpURLConnection.HTTP_ACCEPTED:
                        rangeSupported = false;
                        break;
                    default:
                        // A loaded record or an earlier fallback makes an unknown code final.
                        // Otherwise the next round retries with a plain GET.
                        if (!rangeSupported || resumed == 1) {
                            throw new StopDownloadException(300, "wrong response code:"
                                    + responseCode);
                        } else {
                            // fallback
                            rangeSupported = false;
                        }
                        break;
                }
            }
            throw new StopDownloadException(300, "wrong response code:" + responseCode);
        }

        public int getResponseCode() {
            return responseCode;
        }

        /**
         * Retries runRanges until it returns or running is cleared. An interruption from
         * cancelTask loops back to the running check. A failure after stopWorker returns silently.
         * Once retries are exhausted, the response code is stored and message 8 reports the error.
         */
        @Override
        public void run() {
            retryCount = 0;
            while (running) {
                try {
                    runRanges();
                    return;
                } catch (InterruptedException e) {

                } catch (Exception e) {
                    if (!running) {
                        return;
                    }
                    if (!retryAfterFail(e)) {
                        errorCode = responseCode;
                        sendErrorMessage(e);
                        return;
                    }
                }
            }
        }

    }

    /**
     * Message 8 runs onWorkerError with the exception on the task thread.
     */
    private void sendErrorMessage(Exception e) {
        Message msg;
        msg = Message.obtain();
        msg.what = 8;
        msg.obj = e;
        handler.sendMessage(msg);
    }

    /**
     * Message 2 runs quitThread on the task thread.
     */
    public synchronized void requestQuit() {
        Message msg = Message.obtain();
        msg.what = 2;
        handler.sendMessage(msg);
    }

    /**
     * May be called from any thread. Later checks and the next record save use the new verify
     * info.
     */
    public void updateConfig(DownloadVerifyInfo config){
        this.config = config;
        if(null!=this.savedConfig){
            this.savedConfig.verifyInfo = config;
        }
    }

    /**
     * Starts the thread if needed but does not create the handler, so startLooper must have run
     * first. status records the request at once, before message 3 is handled.
     */
    public synchronized void requestStart() {
        if (!super.isAlive()) {
            super.start();
        }
        Message msg = Message.obtain();
        msg.what = 3;
        handler.sendMessage(msg);
        status = 1;
    }

    /**
     * status becomes 4 at once, so onProgress stops reporting even before message 4 is handled on
     * the task thread.
     */
    public synchronized void pause() {
        Message msg = Message.obtain();
        msg.what = 4;
        handler.sendMessage(msg);
        status = 4;
    }

    /**
     * Also stored in the record, so a resumed run can compare it with the server's length in
     * probeServer.
     */
    private void setFileLength(long len) {
        this.totalSize = len;
        if (this.savedConfig != null) {
            this.savedConfig.fileLength = this.totalSize;
        }
    }

    private URL hostUrl;
    /**
     * Reset to true on each start and cleared by probe fallbacks. It also decides whether a pause
     * waits 500 ms before cancelling workers.
     */
    private boolean rangeSupported = true;

    /**
     * Reflects the last request from requestStart or pause, not the actual state of the download.
     */
    public boolean isStarted() {
        return this.status == 1;
    }

    private boolean isRunning() {
        return this.state == 1;
    }

    private boolean isPaused() {
        return this.state == 4;
    }

    private boolean isPausing() {
        return this.status == 4;
    }

}
