/*
 * Splits a file of fileLength bytes into ranges of segmentSize bytes and hands them to worker
 * threads. It tracks which ranges are in progress (active) and which wait to be handed out again
 * (pending). allocatedBytes marks how far fresh ranges have been cut, and progress is that figure
 * minus the bytes still remaining in every tracked range. Workers report progress through
 * updateSegment, and promotePending moves unfinished active ranges back to pending once pending is
 * empty, so they can be handed out again.
 */
package com.elnenex.sandbox.download;

import java.util.ArrayList;
import java.util.List;

public class SegmentAllocator {
    private int segmentSize;
    private long fileLength;
    private long allocatedBytes;
    private ArrayList<ByteRange> activeSegments = new ArrayList<ByteRange>();
    private ArrayList<ByteRange> pendingSegments = new ArrayList<ByteRange>();

    public SegmentAllocator(int segmentSize) {
        this(segmentSize, 0);
    }

    public SegmentAllocator(int segmentSize, long fileLength) {
        this.segmentSize = segmentSize;
        this.fileLength = fileLength;
    }

    /**
     * Keeps the given ByteRange objects themselves, so changes made later through allocateSegment
     * and updateSegment also reach the caller's objects.
     */
    public synchronized void addPendingSegments(List<ByteRange> segments) {
        pendingSegments.addAll(segments);
    }

    /**
     * The reported range is matched by its start offset. If it reaches the tracked end or beyond,
     * the tracked range is finished and removed; otherwise only its remaining count is copied.
     * Unknown starts are ignored.
     */
    public synchronized void updateSegment(ByteRange segment) {
        for (int i = 0; i < activeSegments.size(); i++) {
            ByteRange seg = activeSegments.get(i);
            if (seg != null && segment.start == seg.start) {
                if (segment.end >= seg.end) {
                    activeSegments.remove(i);
                }
                else {
                    seg.setRemaining(segment.remaining());
                }
                break;
            }
        }
    }

    /**
     * Runs only when nothing is pending: every active range becomes pending again, ready to be
     * reassigned by allocateSegment.
     */
    public synchronized void promotePending() {
        if (pendingSegments.size() == 0 && activeSegments.size() > 0) {
            pendingSegments.addAll(activeSegments);
            activeSegments.clear();
        }
    }

    public synchronized List<ByteRange> getAllSegments() {
        ArrayList<ByteRange> segments = new ArrayList<ByteRange>(pendingSegments.size() + activeSegments.size());
        segments.addAll(pendingSegments);
        segments.addAll(activeSegments);
        return segments;
    }

    /**
     * allocatedBytes 10, with an active range 3 bytes short and a pending range 2 bytes short,
     * gives 5; remaining values of 0 or less are not subtracted.
     */
    public synchronized long getDownloadedBytes() {
        long downloaded = allocatedBytes;

        for (ByteRange activeSegment : activeSegments) {
            long remaining = activeSegment.remaining();
            if (remaining > 0) {
                downloaded -= remaining;
            }
        }

        for (ByteRange pendingSegment : pendingSegments) {
            long remaining = pendingSegment.remaining();
            if (remaining > 0) {
                downloaded -= remaining;
            }
        }

        return downloaded;
    }

    /**
     * 远端的文件长度
     */
    public synchronized long getFileLength() {
        return this.fileLength;
    }

    public synchronized long getAllocatedBytes() {
        return this.allocatedBytes;
    }

    public synchronized ByteRange allocateSegment(int threadId) {
        // Pending ranges are served before new ones are cut, oldest first.
        if (pendingSegments.size() > 0) {
            ByteRange segment = pendingSegments.get(0);
            segment.setThreadId(threadId);
            pendingSegments.remove(0);
            activeSegments.add(segment);
            return segment;
        }

        long begin = this.allocatedBytes;
        // New ranges are segmentSize bytes long, capped at fileLength; segmentSize 4 and
        // fileLength 10 give [0,4), [4,8), [8,10).
        long end = begin + segmentSize;
        end = (end > this.fileLength) ? this.fileLength : end;

        if (begin < end) {
            ByteRange segment = new ByteRange(begin, end, threadId);
            activeSegments.add(segment);
            this.allocatedBytes = end;
            return segment;
        }
        else if (activeSegments.size() > 0) {
            for (int i = 0; i < activeSegments.size(); i++) {
                final ByteRange seg = activeSegments.get(i);
                if (seg.threadId == threadId) {
                    return seg;
                }
            }
        }

        return null;
    }

    public synchronized long getUnfinishedBytes() {
        return this.fileLength - getDownloadedBytes();
    }

    /**
     * fileLength must be positive, so an allocator whose length is still 0 never reports
     * completion.
     */
    public synchronized boolean isComplete() {
        return this.fileLength > 0 && this.allocatedBytes == this.fileLength
                && activeSegments.isEmpty() && pendingSegments.isEmpty();
    }

    public synchronized void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public synchronized void setAllocatedBytes(long allocatedBytes) {
        this.allocatedBytes = allocatedBytes;
    }
}
