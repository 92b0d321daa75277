/*
 * Describes one piece of a multi-threaded download that can be read back from JSON. remaining
 * starts as the whole length, end minus start, and setRemaining updates it as bytes arrive.
 */
package com.elnenex.sandbox.download;

import org.json.JSONObject;

/**
 * The bytes [start, end) of a file, the worker thread that fetches them, and how many of them are
 * still to fetch (all of them until told otherwise).
 */
public class ByteRange {
    public long start;
    public long end;
    public int threadId;
    private long remaining;

    public ByteRange(long start, long end) {
        // threadId stays -1 until setThreadId assigns a worker.
        this(start, end, -1);
    }

    public ByteRange(long start, long end, int threadId) {
        this.start = start;
        this.end = end;
        this.threadId = threadId;
        this.remaining = end - start;
    }

    public long remaining() {
        return remaining;
    }

    public void setRemaining(long remaining) {
        this.remaining = remaining;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    /** A range written as {"start", "end"}; null when either is missing or the range is empty. */
    public static ByteRange fromJson(JSONObject json) {
        long start = json.optLong("start", -1);
        long end = json.optLong("end", -1);
        // For example, {"start":0,"end":100} gives [0,100) with 100 remaining. An end equal to the
        // start, or a missing key (read as -1), gives null.
        return start < 0 || end <= start ? null : new ByteRange(start, end);
    }

    @Override
    public String toString() {
        return "[" + start + "," + end + ") thread " + threadId + " remaining " + remaining;
    }
}
