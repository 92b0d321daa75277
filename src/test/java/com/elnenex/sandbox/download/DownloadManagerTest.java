/*
 * Runs the download manager end to end against a local HTTP server that serves a file of seeded
 * random bytes, and checks the bytes that land at the destination. Each test builds a
 * DownloadRecord with the expected length and the digests of the first and last 4096 bytes, then
 * adds it with a Recorder. The Recorder's latches and counters let the test thread wait for, and
 * count, the callbacks the manager makes from other threads. The tests cover a pause and a resume
 * from the ".dat" state file beside the destination, a restart after a failed digest check, a
 * server without range support, a duplicate add, a destination that cannot be opened, and a
 * non-ASCII URL kept in the state file.
 */
package com.elnenex.sandbox.download;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import server.AppServer;
import server.DownloadServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    // 21 segments of 256 KiB; a pause right after the first write leaves at most 16 of them written
    private static final int LENGTH = 5 * 1024 * 1024 + 12345;
    private DownloadServer server;
    private byte[] content;
    private File dest;
    private DownloadManager manager;

    @Before
    public void serveAFile() throws Exception {
        server = AppServer.start().downloads;
        content = new byte[LENGTH];
        // The fixed seed gives the same bytes on every run, and writing them under the server's
        // root makes "game.bin" serve exactly this array.
        new Random(7).nextBytes(content);
        Files.write(new File(server.root, "game.bin").toPath(), content);
        Context app = RuntimeEnvironment.getApplication();
        // Every test downloads to this same path, so the state file is always this path plus
        // ".dat".
        dest = new File(app.getFilesDir(), "downloads/game.bin");
        // The "downloads" directory must exist before the manager opens the destination inside it.
        dest.getParentFile().mkdirs();
        manager = new DownloadManager(app.getCacheDir().getPath(), 4);
    }

    /**
     * Counts onPrepare calls and records the downloaded count passed with each file length, which
     * is where each run starts. It also opens one-shot latches for pause, completion, removal and
     * error, so the test thread can wait on them with a timeout. Each latch starts at 1, so only
     * the first event of its kind releases a wait and later ones change nothing.
     */
    private static class Recorder extends DownloadCallback {
        final AtomicInteger prepares = new AtomicInteger();
        final List<Long> startBytes = new CopyOnWriteArrayList<>();
        final CountDownLatch paused = new CountDownLatch(1);
        final CountDownLatch completed = new CountDownLatch(1);
        final CountDownLatch removed = new CountDownLatch(1);
        final CountDownLatch failed = new CountDownLatch(1);

        @Override
        public void onPrepare() {
            prepares.incrementAndGet();
        }

        @Override
        public void onReceiveFileLength(long downloaded, long total) {
            // One entry per run: a fresh download adds 0, and a resumed one adds the count it
            // picked up from the saved state, so index 1 belongs to the second run.
            startBytes.add(downloaded);
        }

        @Override
        public void onPause() {
            paused.countDown();
        }

        @Override
        public void onComplete(long downloaded, long total, int elapsedSeconds) {
            completed.countDown();
        }

        @Override
        public void onRemoved() {
            removed.countDown();
        }

        @Override
        public void onError(long downloaded, Throwable error, int code) {
            failed.countDown();
        }
    }

    private DownloadRecord record(String url) {
        DownloadRecord record = new DownloadRecord();
        record.appUrl = url;
        record.appDestPath = dest.getPath();
        // The same record object is passed to addTask, pauseTask and cancelTask, so all of them
        // address the task by this id.
        record.id = DownloadTasks.generateId(url, dest.getPath(), false);
        record.fileLength = LENGTH;
        record.hashSize = 4;
        // The head digest is the MD5 of bytes 0 to 4095, and the tail is the CRC32 of the last
        // 4096 bytes, from offset 5255225 - 4096 = 5251129. The tests spoil one of them to force a
        // failed check.
        record.headMd5 = Digests.safeMd5(content, 0, 4096);
        record.tailCrc = Digests.crc32(content, LENGTH - 4096, 4096);
        return record;
    }

    /**
     * Deletes earlier files first so no saved state is resumed, waits up to 60 s for completion
     * and compares the whole file. It then cancels the task so it does not carry over into the
     * next download in the same test.
     */
    private void download(DownloadRecord record, Recorder recorder) throws Exception {
        manager.deleteFiles(dest.getPath());
        assertTrue(manager.addTask(record, recorder));
        assertTrue(recorder.completed.await(60, TimeUnit.SECONDS));
        assertArrayEquals(content, Files.readAllBytes(dest.toPath()));
        manager.cancelTask(record.id);
    }

    @Test
    public void downloadsInSegmentsAndResumesFromTheSavedState() throws Exception {
        DownloadRecord record = record(server.url("game.bin", true));
        Recorder recorder = new Recorder() {
            @Override
            public void onProgressUpdate(long downloaded, long total, int speed) {
                // While the pause latch is still at 1, no onPause has arrived yet, so every
                // progress callback until then calls pauseTask, which may happen more than once.
                // After the pause, including during the resumed run, progress no longer pauses.
                if (paused.getCount() > 0) {
                    // the user pauses a moment after the first progress
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException ignored) {
                    }
                    manager.pauseTask(record.id);
                }
            }
        };
        manager.deleteFiles(dest.getPath());
        assertTrue(manager.addTask(record, recorder));
        assertTrue(recorder.paused.await(60, TimeUnit.SECONDS));
        // Reads the state the paused run saved; a count strictly between 0 and LENGTH shows a
        // partial download was recorded.
        DownloadConfig state = DownloadConfig.load(dest.getPath() + ".dat");
        assertTrue(state.loadFromFile());
        long saved = state.getDownloadedBytes();
        state.closeFile();
        assertTrue(saved > 0 && saved < LENGTH);

        // Adding the same record again resumes it; the second entry in startBytes must equal the
        // saved count, so nothing already written is fetched again.
        assertTrue(manager.addTask(record, recorder));
        assertTrue(recorder.completed.await(60, TimeUnit.SECONDS));
        assertEquals(saved, (long) recorder.startBytes.get(1));
        assertArrayEquals(content, Files.readAllBytes(dest.toPath()));
        // the checks passed: no start over besides the resume
        assertEquals(2, recorder.prepares.get());

        // Cancel must reach onRemoved before deleteFiles clears both the destination and its
        // ".dat" file.
        manager.cancelTask(record.id);
        assertTrue(recorder.removed.await(10, TimeUnit.SECONDS));
        manager.deleteFiles(dest.getPath());
        assertFalse(dest.exists() || new File(dest.getPath() + ".dat").exists());
    }

    @Test
    public void aFailedCheckStartsOverOnceUncheckedAndAServerWithoutRangesGivesOneStream() throws Exception {
        DownloadRecord wrongMd5 = record(server.url("game.bin", true));
        // An MD5 taken from offset 1 cannot match the served head, so the first run fails its
        // check and the task is prepared a second time to start over.
        wrongMd5.headMd5 = Digests.safeMd5(content, 1, 4096);
        Recorder recorder = new Recorder();
        download(wrongMd5, recorder);
        assertEquals(2, recorder.prepares.get());

        DownloadRecord wrongCrc = record(server.url("game.bin", true));
        // The CRC of the first 4096 bytes stands in the tail's place, so the tail check fails and
        // again causes exactly one restart.
        wrongCrc.tailCrc = Digests.crc32(content, 0, 4096);
        recorder = new Recorder();
        download(wrongCrc, recorder);
        assertEquals(2, recorder.prepares.get());

        // With false the server gives no ranges, and hashSize 0 asks for no digest check. One
        // prepare and a last start of 0 show one stream from the beginning with no restart.
        DownloadRecord stream = record(server.url("game.bin", false));
        stream.hashSize = 0;
        recorder = new Recorder();
        download(stream, recorder);
        assertEquals(1, recorder.prepares.get());
        assertEquals(0, (long) recorder.startBytes.get(recorder.startBytes.size() - 1));
    }

    @Test
    public void aTaskAddedAgainWhileRunningStaysOneThatCancelReaches() throws Exception {
        DownloadRecord record = record(server.url("game.bin", true));
        Recorder first = new Recorder();
        manager.deleteFiles(dest.getPath());
        assertTrue(manager.addTask(record, first));
        // A second add of a running record still returns true. Cancel by id then reaches the first
        // Recorder's onRemoved, which shows only one task exists.
        assertTrue(manager.addTask(record, new Recorder()));
        manager.cancelTask(record.id);
        assertTrue(first.removed.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void aDestinationThatCannotBeOpenedEndsInAnError() throws Exception {
        manager.deleteFiles(dest.getPath());
        // A directory at the destination path cannot be opened as a file, so onError must fire
        // within 10 s.
        assertTrue(dest.mkdir());
        Recorder recorder = new Recorder();
        assertTrue(manager.addTask(record(server.url("game.bin", true)), recorder));
        assertTrue(recorder.failed.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void theSavedStateKeepsAUrlWithNonAsciiCharacters() throws Exception {
        String path = dest.getPath() + ".dat";
        DownloadConfig state = DownloadConfig.create(path);
        // The two escaped characters are outside ASCII; after save, close and load, the URL string
        // must come back unchanged.
        state.url = server.url("spiel-gr\u00f6\u00dfe.bin", true);
        assertTrue(state.save());
        state.closeFile();
        DownloadConfig loaded = DownloadConfig.load(path);
        assertTrue(loaded.loadFromFile());
        loaded.closeFile();
        assertEquals(state.url, loaded.url);
    }
}
