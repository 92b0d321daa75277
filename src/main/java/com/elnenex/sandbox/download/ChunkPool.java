/*
 * Limits memory to MAX_CHUNKS buffers of 256 KiB each, 2 MiB in all, shared by the workers and the
 * writing task. Every method locks the pool, and release and offerReady wake any thread waiting in
 * acquire or takeReady. A wait lasts at most WAIT_MS, so callers must expect null or an empty list
 * and try again.
 */
package com.elnenex.sandbox.download;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * The buffers between a task's workers and its file: a worker fills a free chunk (acquire) and
 * hands it on (offerReady); the task writes ready chunks (takeReady) and frees them (release). A
 * chunk holds a whole 256 KiB segment, so one written chunk retires its segment in SegmentAllocator.
 * At most MAX_CHUNKS exist; acquire and takeReady wait a little for one before they give up.
 */
public class ChunkPool {
    private static final int CHUNK_SIZE = 256 * 1024;
    private static final int MAX_CHUNKS = 8;
    private static final long WAIT_MS = 20;

    private final ArrayDeque<Chunk> free = new ArrayDeque<Chunk>();
    private final ArrayList<Chunk> ready = new ArrayList<Chunk>();
    /**
     * Counts the chunks made so far. It only ever goes up, so no more than MAX_CHUNKS buffers ever
     * exist.
     */
    private int created;

    /** A free chunk, or null when none came free in time. */
    public synchronized Chunk acquire() {
        // Creates new chunks before it ever waits, so the first eight acquires return at once.
        if (free.isEmpty() && created < MAX_CHUNKS) {
            created++;
            return new Chunk();
        }
        if (free.isEmpty()) {
            // Waits once instead of looping. A timeout, or a wake meant for takeReady, can still
            // leave free empty, and then poll returns null.
            waitQuietly();
        }
        return free.poll();
    }

    public synchronized void release(Chunk chunk) {
        free.add(chunk);
        notifyAll();
    }

    public synchronized boolean offerReady(Chunk chunk) {
        ready.add(chunk);
        notifyAll();
        // The ready list has no limit, so this never refuses a chunk.
        return true;
    }

    /** Up to max ready chunks (all of them when max is 0 or less); empty when none came in time. */
    public synchronized List<Chunk> takeReady(int max) {
        if (ready.isEmpty()) {
            waitQuietly();
        }
        // For example, with 5 chunks ready, max 2 takes the first two in the order they were
        // offered, and max 0 takes all five.
        int n = max <= 0 ? ready.size() : Math.min(max, ready.size());
        List<Chunk> taken = new ArrayList<Chunk>(ready.subList(0, n));
        // Clearing the sublist view removes the copied entries from ready itself.
        ready.subList(0, n).clear();
        return taken;
    }

    private void waitQuietly() {
        try {
            wait(WAIT_MS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can see it. The caller then gets null or
            // an empty list, the same as after a timeout.
            Thread.currentThread().interrupt();
        }
    }

    /** A buffer and the bytes [start, end) of the file it stands for; new, it stands for the first. */
    public static class Chunk {
        public long start;
        /**
         * A new chunk covers [0, 262144) until setRange or advance moves it.
         */
        public long end = CHUNK_SIZE;
        public byte[] data = new byte[CHUNK_SIZE];

        /**
         * The window's length. It differs from getDataSize, the buffer's capacity, once setRange
         * gives a shorter window.
         */
        public long getLength() {
            return end - start;
        }

        public long getDataSize() {
            return data.length;
        }

        public void setRange(long start, long end) {
            this.start = start;
            this.end = end;
        }

        /** Moves the window on by n bytes, as a stream that reuses the buffer goes on. */
        public void advance(int n) {
            // For example, [0, 262144) advanced by 262144 becomes [262144, 524288); the length
            // stays the same.
            start += n;
            end += n;
        }
    }
}
