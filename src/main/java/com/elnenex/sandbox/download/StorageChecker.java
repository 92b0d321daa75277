/*
 * Limits how often disk space is queried during writes. Deciding when to check and doing the check
 * are separate calls.
 */
package com.elnenex.sandbox.download;

import java.io.File;

/**
 * Free-space checks while a file is written: accumulate says when one is due (on the first write,
 * then every CHECK_BYTES written).
 */
public class StorageChecker {
    private static final long CHECK_BYTES = 8L * 1024 * 1024;
    /**
     * Starts at the threshold, so the first accumulate call, even for zero bytes, reports that a
     * check is due.
     */
    private long sinceCheck = CHECK_BYTES;

    public boolean accumulate(int bytes) {
        sinceCheck += bytes;
        if (sinceCheck < CHECK_BYTES) {
            return false;
        }
        sinceCheck = 0;
        return true;
    }

    public boolean checkFreeSpace(String dirPath, long bytesNeeded) {
        // Compares against the space this app may use. For example, 5 MiB needed with 4 MiB usable
        // returns false.
        return new File(dirPath).getUsableSpace() >= bytesNeeded;
    }
}
