/*
 * Extracts a zip or 7z archive into a destination directory, recreating directories, regular files
 * and symbolic links, then handing each entry's owner, group, mode and an extra-field payload to
 * FileMetadata.apply. extract opens a read-only channel, wraps it in the chosen reader and walks
 * entries through nextEntry. Every per-entry helper takes a plain Object and dispatches on
 * instanceof, so a SevenZFile and its SevenZArchiveEntry values must never be mixed with a
 * ZipFile's enumeration and ZipArchiveEntry values. Problems are appended to the caller's failures
 * list as (entry name, message) pairs. Directory and file creation failures also abort the run
 * with an IOException, while a rejected symlink target or a failed symlink call only records and
 * moves on.
 */
package com.google.android.vm.utils;

import android.system.ErrnoException;
import android.system.Os;
import android.util.Log;
import android.util.Pair;

import com.google.android.sessions.StringDecoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.zip.UnixStat;
import org.apache.commons.compress.archivers.zip.X7875_NewUnix;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipExtraField;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.compress.archivers.zip.ZipShort;
import org.apache.commons.compress.utils.IOUtils;

public class ArchiveExtractor {
    private static SeekableByteChannel openChannel(File file) throws IOException {
        return Files.newByteChannel(file.toPath(), EnumSet.of(StandardOpenOption.READ));
    }

    /**
     * For 7z the reader itself is the cursor passed to nextEntry; for zip it is the entry
     * Enumeration, so the result is only meaningful to nextEntry.
     */
    private static Object getEntries(Closeable closeable) {
        return closeable instanceof SevenZFile ? closeable : ((ZipFile) closeable).getEntries();
    }

    /**
     * Returns true only when the directory exists afterwards. An existing non-directory yields
     * false rather than being replaced, and null yields false.
     */
    private static boolean ensureDirectory(File file) {
        if (file == null) {
            return false;
        } else if (file.exists()) {
            return file.isDirectory();
        } else {
            return file.mkdirs();
        }
    }

    /**
     * Creates an empty file, with its parents, if absent. An existing regular file counts as
     * success and is later truncated by the FileOutputStream in extractEntry, while an existing
     * directory or any creation exception yields false.
     */
    private static boolean ensureFile(File file) {
        if (file == null) {
            return false;
        } else if (file.exists()) {
            return file.isFile();
        } else {
            if (!ensureDirectory(file.getParentFile())) {
                return false;
            }
            try {
                return file.createNewFile();
            } catch (Throwable e) {
                return false;
            }
        }
    }

    private static Closeable openArchive(SeekableByteChannel channel, boolean is7z) throws IOException {
        return is7z ? new SevenZFile(channel) : new ZipFile(channel);
    }

    private static String getEntryName(Object entry) {
        return entry instanceof SevenZArchiveEntry ? ((SevenZArchiveEntry) entry).getName()
                : ((ZipArchiveEntry) entry).getName();
    }

    /**
     * Null, empty or whitespace-only paths become null, which extract treats as nothing to do.
     */
    private static File toFileOrNull(String path) {
        return isBlank(path) ? null : new File(path);
    }

    /**
     * 0x7875 is the Info-ZIP Unix UID/GID extra field; -1 means no group is known, which is also
     * the result for every 7z entry.
     */
    private static long getEntryGid(Object entry) {
        if (entry instanceof SevenZArchiveEntry) {
            return -1;
        }
        ZipArchiveEntry zipArchiveEntry = (ZipArchiveEntry) entry;
        ZipExtraField extraField = zipArchiveEntry.getExtraField(new ZipShort(0x7875));
        return extraField != null ? ((X7875_NewUnix) extraField).getGID(): -1;
    }

    private static InputStream getEntryInputStream(Object archive, Object entry) throws IOException {
        return archive instanceof SevenZFile ? ((SevenZFile) archive).getInputStream((SevenZArchiveEntry) entry)
                : ((ZipFile) archive).getInputStream((ZipArchiveEntry) entry);
    }

    /**
     * 7z entries report 0; zip entries report the mode held in their external attributes, which is
     * 0 when none was stored.
     */
    private static long getEntryUnixMode(Object entry) {
        return entry instanceof SevenZArchiveEntry ? 0 : ((ZipArchiveEntry) entry).getUnixMode();
    }

    /**
     * Returns the next entry, or null at the end; a cursor that is neither a SevenZFile nor an
     * Enumeration ends the walk at once.
     */
    private static  Object nextEntry(Object archive) throws IOException {
        if (archive instanceof SevenZFile) {
            return ((SevenZFile) archive).getNextEntry();
        }
        //noinspection unchecked
        return archive instanceof Enumeration ? ((Enumeration<ZipArchiveEntry>) archive).hasMoreElements() ? ((Enumeration<ZipArchiveEntry>) archive).nextElement() : null : null;
    }

    /**
     * Returns the raw local-file-data bytes of the extra field with header id 0x6175, or null when
     * the entry is 7z or the field is absent.
     */
    private static byte[] getLocalFileData(Object entry) {
        if (entry instanceof SevenZArchiveEntry) {
            return null;
        }
        ZipArchiveEntry zipArchiveEntry = (ZipArchiveEntry) entry;
        ZipExtraField extraField = zipArchiveEntry.getExtraField(new ZipShort(0x6175));
        return extraField != null ? extraField.getLocalFileDataData() : null;
    }

    /**
     * Same lookup as getEntryGid but for the owner, with -1 meaning unknown.
     */
    private static long getEntryUid(Object entry) {
        if (entry instanceof SevenZArchiveEntry) {
            return -1;
        }
        ZipArchiveEntry zipArchiveEntry = (ZipArchiveEntry) entry;
        ZipExtraField extraField = zipArchiveEntry.getExtraField(new ZipShort(0x7875));
        return extraField != null ? ((X7875_NewUnix) extraField).getUID() : -1;
    }

    /**
     * A 7z link stores its target as the entry's content, so it is read as bytes and decoded with
     * the platform charset; zip targets come from ZipFile.getUnixSymlink. A 7z entry that is not a
     * link yields null.
     */
    private static String readSymlinkTarget(Object archive, Object entry) throws IOException {
        if (archive instanceof SevenZFile) {
            SevenZFile sevenZFile = (SevenZFile) archive;
            SevenZArchiveEntry sevenZEntry = (SevenZArchiveEntry) entry;
            if (sevenZEntry == null || !isSymlinkEntry(sevenZEntry)) {
                return null;
            }
            try (InputStream inputStream = sevenZFile.getInputStream(sevenZEntry)) {
                return new String(IOUtils.toByteArray(inputStream));
            }
        }
        return ((ZipFile) archive).getUnixSymlink((ZipArchiveEntry) entry);
    }

    private static boolean isDirectoryEntry(Object entry) {
        if (entry instanceof SevenZArchiveEntry) {
            return ((SevenZArchiveEntry) entry).isDirectory();
        } else {
            return ((ZipArchiveEntry) entry).isDirectory();
        }
    }

    private static boolean isBlank(String str) {
        if (str == null) {
            return true;
        }
        for (int i = 0, size = str.length(); i < size; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares canonical paths, so "." and ".." segments and existing symlinks are resolved first.
     * The separator suffix stops sibling prefixes from matching: with base /data/vm, /data/vm/a
     * passes, but /data/vm2/a fails because it does not start with /data/vm/.
     */
    private static boolean isWithinDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * For 7z, bit 0x8000 marks attributes whose upper 16 bits hold a Unix mode. For example, attr
     * 0xA1FF8000 gives mode 0xA1FF, whose type bits 0xA000 equal LINK_FLAG (0120000), so the entry
     * is a link.
     */
    private static boolean isSymlinkEntry(Object entry) {
        if (entry instanceof SevenZArchiveEntry) {
            int attr = ((SevenZArchiveEntry) entry).getWindowsAttributes();
            return ((attr & 0x8000) != 0) & ((((attr >> 16) & UnixStat.FILE_TYPE_FLAG)) == UnixStat.LINK_FLAG);
        }
        else {
            return ((ZipArchiveEntry) entry).isUnixSymlink();
        }
    }

    /**
     * Creates one entry under destDir from its already-checked name. Directories are tested first,
     * then symlinks, and anything else is written as a regular file. Metadata is applied on each
     * path that reaches the end, including a symlink whose creation failed.
     */
    private static  boolean extractEntry(File destDir, List<Pair<String, String>> failures,
                                         Object archive, Object entry,
                                         String entryName, String mapFixStartsWith) throws IOException {
        File dst = new File(destDir, entryName);
        if (isDirectoryEntry(entry)) {
            if (!ensureDirectory(dst)) {
                String error = StringDecoder.decode(new byte[] {  }, new byte[] {
                }) + dst.getAbsolutePath() + StringDecoder.decode(new byte[] {  }, new byte[] {  });
                failures.add(new Pair<>(entryName, error));
                throw new IOException(error);
            }
        } else if (isSymlinkEntry(entry)) {
            if (!ensureDirectory(dst.getParentFile())) {
                String error = StringDecoder.decode(new byte[] {  }, new byte[] {
                }) + dst.getAbsolutePath() + StringDecoder.decode(new byte[] {  }, new byte[] {  });
                failures.add(new Pair<>(entryName, error));
                throw new IOException(error);
            }
            // Targets starting with the decoded prefix are rebased under destDir with
            // mapFixStartsWith inserted in front; any other target is taken relative to the link's
            // own directory.
            String path = readSymlinkTarget(archive, entry);
            File dstTgt;
            if (path.startsWith(StringDecoder.decode(new byte[] {  }, new byte[] {  }))) {
                dstTgt = new File(destDir, mapFixStartsWith + path);
            } else {
                dstTgt = new File(dst.getParentFile(), path);
            }
            // A target that resolves outside destDir is recorded and the entry is skipped without
            // creating the link or applying metadata, and extraction goes on.
            if (!isWithinDirectory(destDir, dstTgt)) {
                failures.add(new Pair<>(entryName, "symlink target outside destination: " + dst.getAbsolutePath()));
                return true;
            }
            // An existing file or link at dst would make symlink fail with EEXIST, so it is
            // removed first; a missing dst or any other removal error is ignored.
            try {
                Os.remove(dst.getAbsolutePath());
            } catch (Throwable ignore) {
            }
            try {
                // The link stores the absolute resolved target path, not the text read from the
                // archive.
                Os.symlink(dstTgt.getAbsolutePath(), dst.getAbsolutePath());
            } catch (ErrnoException e) {
                String error = StringDecoder.decode(new byte[] {  }, new byte[] {
                }) + dst.getAbsolutePath() + StringDecoder.decode(new byte[] {  }, new byte[] {
                }) + e.errno;
                failures.add(new Pair<>(entryName, error));
            }
        } else {
            if (!ensureFile(dst)) {
                String error = StringDecoder.decode(new byte[] {  }, new byte[] {
                }) + dst.getAbsolutePath() + StringDecoder.decode(new byte[] {  }, new byte[] {  });
                failures.add(new Pair<>(entryName, error));
                throw new IOException(error);
            }
            // Copies the content in 8192-byte chunks; both streams close even if the copy throws,
            // and that exception propagates out of extract.
            try (InputStream in = new BufferedInputStream(getEntryInputStream(archive, entry));
                 OutputStream out = new BufferedOutputStream(new FileOutputStream(dst))) {
                IOUtils.copy(in, out, 8192);
            }
        }
        // 7z entries reach FileMetadata.apply with uid and gid of -1, mode 0 and null data.
        long uid = getEntryUid(entry);
        long gid = getEntryGid(entry);
        long mode = getEntryUnixMode(entry);
        byte[] buf = getLocalFileData(entry);
        FileMetadata.apply(dst.getAbsolutePath(), uid, gid, mode, buf);
        return true;
    }

    /**
     * A null source or destination returns without doing anything. Reader IOExceptions, and those
     * thrown by extractEntry for directory or file creation failures, propagate after both
     * resources close. failures must accept add calls, since entries are appended to it.
     */
    public static void extract(File srcArchive,
                               File destDir, String mapFixStartsWith,
                               FileFilter fileFilter, boolean is7z,
                               List<Pair<String, String>> failures) throws IOException {
        if (srcArchive == null) {
            return;
        }
        if (destDir == null) {
            return;
        }
        SeekableByteChannel channel = openChannel(srcArchive);
        if (channel == null) {
            return;
        }
        // The channel is closed here too, since a reader that fails to open leaves it open.
        try (SeekableByteChannel in = channel; Closeable archive = openArchive(channel, is7z)) {
            {
                Object entries = getEntries(archive);
                while (true) {
                    Object entry = nextEntry(entries);
                    if (entry == null) {
                        break;
                    }
                    String entryName = getEntryName(entry);
                    // The name is normalised by a decoded substring replacement before it is
                    // checked and used as a relative path.
                    entryName = entryName.replace(StringDecoder.decode(new byte[] {  }, new byte[] {}), StringDecoder.decode(new byte[] {  }, new byte[] {}));
                    // Names containing the decoded marker are logged and skipped rather than
                    // extracted.
                    if (entryName.contains(StringDecoder.decode(new byte[] {  }, new byte[] {}))) {
                        Log.e(StringDecoder.decode(new byte[] {  }, new byte[] {  }), StringDecoder.decode(new byte[] {  }, new byte[] {  }) + entryName + StringDecoder.decode(new byte[] {  }, new byte[] {  }));
                    } else {
                        // The filter sees the entry's relative name as a File, not its destination
                        // path.
                        if (fileFilter != null) {
                            if (!fileFilter.accept(new File(entryName))) {
                                continue;
                            }
                        }
                        if (!extractEntry(destDir, failures, archive, entry,
                                entryName, mapFixStartsWith)) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * String-path wrapper: blank strings become null, which makes extract a no-op.
     */
    public static void extractPaths(String archive,
                                    String destDir, String mapFixStartsWith,
                                    FileFilter fileFilter, boolean is7z,
                                    List<Pair<String, String>> failures) throws IOException {
        extract(toFileOrNull(archive), toFileOrNull(destDir), mapFixStartsWith, fileFilter, is7z, failures);
    }
}
