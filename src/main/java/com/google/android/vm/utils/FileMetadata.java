/*
 * apply sets the ownership and then the mode as two independent steps. A failure in either step
 * only clears the returned flag, so chmod is still tried after chown fails.
 */
package com.google.android.vm.utils;

import android.system.Os;

import org.apache.commons.compress.archivers.zip.UnixStat;

// Gives an extracted file the owner and mode that its archive entry carries (-1: no owner, 0: no mode).
// A symbolic link gets its own owner and leaves its target's mode alone. The extra metadata (zip field 0x6175) has no
// form that the code shows, and is left as it is.
final class FileMetadata {
    private FileMetadata() {}

    static boolean apply(String path, long uid, long gid, long mode, byte[] extra) {
        // A file counts as a link when the file-type bits of its mode equal LINK_FLAG.
        boolean link = (mode & UnixStat.FILE_TYPE_FLAG) == UnixStat.LINK_FLAG;
        boolean applied = true;
        try {
            // When just one of uid and gid is -1, the -1 is passed through, and chown leaves that
            // id unchanged, as POSIX defines.
            if (uid != -1 || gid != -1) {
                if (link) {
                    Os.lchown(path, (int) uid, (int) gid);
                } else {
                    Os.chown(path, (int) uid, (int) gid);
                }
            }
        } catch (Exception e) {
            applied = false;
        }
        try {
            if (mode != 0 && !link) {
                // PERM_MASK keeps the permission bits and drops the file-type bits.
                Os.chmod(path, (int) (mode & UnixStat.PERM_MASK));
            }
        } catch (Exception e) {
            applied = false;
        }
        return applied;
    }
}
