/*
 * Keeps the resume state of one download in public fields and persists it to a small binary file.
 * The state covers the URL, total length, last offset, timing, the byte ranges still missing and
 * optional verify data. load (existing file) and create (fresh file) only open the file, so
 * loadFromFile must be called to fill the fields, and save rewrites the whole file from them. The
 * file is an 8-byte preamble, the 0x87654321 mask and the header length, followed by a header
 * whose field order save, headerSize and parseHeader must keep identical. recoverFromOldCfg and
 * loadFromDatabase fill the same fields from other stored sources.
 */
package com.elnenex.sandbox.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnenex.sandbox.app.X8Application;
import com.elnenex.sandbox.util.MiscHelper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.LongBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadConfig {
    public int version;
    public long createTime;
    public long duration;

    public long lastOffset;

    public long fileLength;
    public String url;

    /**
     * Ranges listed here count as not yet downloaded: getDownloadedBytes subtracts their lengths
     * from lastOffset.
     */
    public List<ByteRange> segments = new ArrayList<ByteRange>();

    public DownloadVerifyInfo verifyInfo;

    private String path = null;
    private RandomAccessFile file = null;

    /**
     * reset runs before path is set, so a new config starts at version 10001 with createTime set
     * to now and no URL; url must be assigned before save.
     */
    private DownloadConfig(String path) {
        reset();
        this.path = path;
    }

    /**
     * Counts the header bytes after the 8-byte preamble, in the order save writes them. A 10-byte
     * UTF-8 URL with no segments and no verifyInfo gives 4+8+4+10+8+8+8+4+1 = 55, so save
     * allocates 63 bytes, and each segment adds two longs (16 bytes). headMd5 and tailCrc are
     * counted by character, which equals the bytes save writes when each character encodes to a
     * single byte, as hex digits do.
     */
    private int headerSize() {
        int size = 0;
        size += 4;      //version
        size += 8;      //fileLength
        size += 4;      //url.length
        size += url.getBytes(StandardCharsets.UTF_8).length;

        size += 8;      //createTime
        size += 8;      //duration
        size += 8;      //lastOffset

        size += 4;      //count
        size += (segments.size() * 2 * 8);
        size += 1;      // verifyInfo != null
        if (verifyInfo != null) {
            size += 4;  //verifyInfo.headMd5.Length;
            size += verifyInfo.headMd5.length();
            size += 4;  //verifyInfo.tailCrc.length;
            size += verifyInfo.tailCrc.length();
            size += 4;  //verifyInfo.gameId;
            size += 4;  //verifyInfo.id;
        }

        return size;
    }

    /**
     * Returns null when nothing exists at path or it cannot be opened read-write; until
     * loadFromFile succeeds the fields hold reset defaults.
     */
    public static DownloadConfig load(String path) {
        if ((new File(path)).exists()) {
            DownloadConfig config = new DownloadConfig(path);
            if (config.openFile())
                return config;
        }
        return null;
    }

    /**
     * An existing regular file is removed so the config starts empty. If the path still exists
     * afterwards (a directory, or a failed delete) null is returned; otherwise opening in "rw"
     * mode creates an empty file.
     */
    public static DownloadConfig create(String path) {
        final File file = new File(path);
        if (file.exists()) {
            if (file.isFile()) {
                //如果是文件就直接删除，不检查结果了，后面再检查结果
                file.delete();
            }
        }

        if (!file.exists()) {
            DownloadConfig config = new DownloadConfig(path);
            if (config.openFile()) {
                return config;
            }
        }

        return null;
    }

    /**
     * An already open file is kept and reported as success; open failures are printed and reported
     * as false.
     */
    private boolean openFile() {
        if (file != null) {
            return true;
        }

        if (path != null) {
            try {
                file = new RandomAccessFile(new File(path), "rw");
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Reads fields in save's order after the preamble, and a version below 10001 stops parsing
     * with false. A buffer shorter than the lengths it declares throws BufferUnderflowException,
     * which loadFromFile catches and answers with reset.
     */
    private boolean parseHeader(byte[] buffer) {
        if (buffer == null) {
            return false;
        }

        final ByteBuffer bytes = ByteBuffer.wrap(buffer);
        version = bytes.getInt();

        if (version < 10001) {
            return false;
        }

        fileLength = bytes.getLong();
        // The URL is stored as a 4-byte byte count followed by its UTF-8 bytes.
        byte[] bs = new byte[bytes.getInt()];
        bytes.get(bs);
        url = new String(bs, StandardCharsets.UTF_8);

        createTime = bytes.getLong();
        duration = bytes.getLong();
        lastOffset = bytes.getLong();

        final int segCount = bytes.getInt();
        segments.clear();
        for (int i = 0; i < segCount; i++) {
            final long start = bytes.getLong();
            final long end = bytes.getLong();
            segments.add(new ByteRange(start, end));
        }

        // One flag byte, where any nonzero value means the verify block follows. An existing
        // verifyInfo object is reused, and only its four stored fields are overwritten.
        final boolean hasVerifyInfo = (bytes.get() != 0);
        if (hasVerifyInfo) {
            if (verifyInfo == null) {
                verifyInfo = new DownloadVerifyInfo();
            }
            bs = new byte[bytes.getInt()];
            bytes.get(bs);
            // Decoded with the platform default charset, matching save, which encodes these
            // strings with getBytes().
            verifyInfo.headMd5 = new String(bs);
            bs = new byte[bytes.getInt()];
            bytes.get(bs);
            verifyInfo.tailCrc = new String(bs);
            verifyInfo.gameId = bytes.getInt();
            verifyInfo.id = bytes.getInt();
        }

        return true;
    }

    /**
     * file is set to null even when close fails, so later loadFromFile and save calls return
     * false.
     */
    public synchronized void closeFile() {
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        file = null;
    }

    /**
     * Counts the bytes received below lastOffset: lastOffset minus the lengths of the missing
     * ranges, floored at 0. lastOffset 1000 with ranges [100,300) and [500,600) gives 1000-200-100
     * = 700.
     */
    public long getDownloadedBytes() {
        long downloadBytes = 0L;

        if (lastOffset > 0) {
            long size = lastOffset;
            for (int i = 0; i < segments.size(); i++) {
                ByteRange segment = segments.get(i);
                size -= (segment.end - segment.start);
            }
            downloadBytes = (size > 0) ? size : 0L;
        }

        return downloadBytes;
    }

    public synchronized boolean loadFromFile() {
        if (file == null) {
            return false;
        }

        try {
            // Files of 24 bytes or fewer, or above 65536 bytes, are rejected before anything is
            // read.
            if (file.length() <= 24 || file.length() > 65536) {
                return false;
            }

            file.seek(0);
            final int mask = file.readInt();
            final int size = file.readInt();
            // The mask identifies the format, and the declared header length must lie strictly
            // between 0 and 65536.
            if (mask != 0x87654321 || size <= 0 || size >= 65536) {
                return false;
            }

            final byte[] bytes = new byte[size];
            // A short read yields false without touching any field.
            if (file.read(bytes) == size) {
                return parseHeader(bytes);
            }
        }
        catch (Exception ex) {
            // parseHeader assigns fields as it goes, so a failure part way through could leave a
            // mix; reset restores the defaults.
            reset();
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Closes the handle, then removes the file; returns true only when a regular file existed at
     * path and was deleted.
     */
    public boolean delete() {
        closeFile();

        if (path != null) {
            final File file = new File(path);
            if (file.exists()) {
                if (file.isFile()) {
                    return file.delete();
                }
            }
        }
        return false;
    }

    public synchronized void reset() {
        version = 10001;
        fileLength = 0;
        url = null;
        createTime = System.currentTimeMillis();
        duration = 0;
        lastOffset = 0;
        segments.clear();

        verifyInfo = null;
    }

    /**
     * Needs an open file and a non-null url. headerSize and the URL write both call url.getBytes,
     * and the exception they throw on null is caught and reported as false.
     */
    public synchronized boolean save() {
        if (file == null) {
            return false;
        }

        try {
            final int headerSize = headerSize();
            final ByteBuffer bytes = ByteBuffer.allocate(headerSize + 8);
            bytes.putInt(0x87654321);
            bytes.putInt(headerSize);

            bytes.putInt(version);
            bytes.putLong(fileLength);
            bytes.putInt(url.getBytes(StandardCharsets.UTF_8).length);
            bytes.put(url.getBytes(StandardCharsets.UTF_8));

            bytes.putLong(createTime);
            bytes.putLong(duration);
            bytes.putLong(lastOffset);

            bytes.putInt(segments.size());
            for (ByteRange segment : segments) {
                bytes.putLong(segment.start);
                bytes.putLong(segment.end);
            }

            if (verifyInfo == null) {
                bytes.put((byte)0);
            }
            else {
                bytes.put((byte)1);
                bytes.putInt(verifyInfo.headMd5.length());
                bytes.put(verifyInfo.headMd5.getBytes());
                bytes.putInt(verifyInfo.tailCrc.length());
                bytes.put(verifyInfo.tailCrc.getBytes());
                bytes.putInt(verifyInfo.gameId);
                bytes.putInt(verifyInfo.id);
            }

            // Setting the length to exactly the bytes written drops any tail left by a longer
            // earlier save. force(false) then pushes the content to storage before true is
            // returned.
            file.setLength(bytes.position());
            file.seek(0);
            file.write(bytes.array());
            file.getChannel().force(false);
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Fills the fields from a fixed layout of at most 72 bytes, read as big-endian longs. Byte 7
     * holds the range count (at most 3), bytes 0-1 the duration, long 1 the file length, long 2
     * the offset, and longs 3 onward start/end pairs. 72 bytes are the 9 longs that three pairs
     * need; a shorter file makes a long read throw, and every exception ends in false. Ranges are
     * appended to segments rather than replacing them.
     */
    public synchronized boolean recoverFromOldCfg(String restorePath) {
        ByteBuffer bytes;
        FileChannel channel = null;
        LongBuffer lbuffer;

        File file = new File(restorePath);
        if (!file.exists() || file.length() > 72) {
            return false;
        }

        try {
            channel = new RandomAccessFile(file, "rw").getChannel();
            bytes = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
            lbuffer = bytes.asLongBuffer();

            ByteBuffer header = channel.map(FileChannel.MapMode.READ_ONLY, 0, 8);
            int threadCount = header.get(7) & 0xff;
            if (threadCount > 3) {
                throw new Exception("tryRecoverFromOldCfg error: threadCount=" + threadCount);
            }

            // Unsigned 16-bit big-endian value: bytes 0x01 and 0x2C give 256 + 44 = 300.
            int duration = (header.get(0) << 8) & 0xff00 | (header.get(1)) & 0xff;
            long fileLength = lbuffer.get(1);
            long offset = lbuffer.get(2);

            createTime = System.currentTimeMillis();
            this.fileLength = fileLength;
            this.lastOffset = offset;
            this.duration = duration;

            for (int i = 0; i < threadCount; i++) {
                final long segStart = lbuffer.get(3+i*2);
                final long segEnd = lbuffer.get(4+i*2);

                //文件错误
                if (segEnd > this.fileLength) {
                    throw new Exception("tryRecoverFromOldCfg error: segment end=" + segEnd + ", filesize=" + this.fileLength);
                }

                //把每个大的分片拆成多个小的分片
                final int blockSize = 256 * 1024;
                // A range from 0 to 600000 becomes [0,262144), [262144,524288) and
                // [524288,600000); a range of at most 262144 bytes is kept whole.
                if (segEnd - segStart > blockSize) {
                    long start = segStart;
                    while (true) {
                        long end = start + blockSize;
                        end = (end > segEnd) ? segEnd : end;
                        segments.add(new ByteRange(start, end));
                        if (segEnd <= end) {
                            break;
                        }
                        start = end;
                    }
                }
                else {
                    segments.add(new ByteRange(segStart, segEnd));
                }
            }
            return true;
        }
        catch (Exception ex) {
        }
        finally {
            MiscHelper.closeQuietly(channel);
        }
        return false;
    }

    /**
     * Fills url, lastOffset, fileLength and segments from the JSON in the last_snapshot column of
     * the downloads.db row whose uri matches. Returns true only when a row exists, its
     * lostSegments array is non-empty and every entry is read without an exception; null entries
     * and ranges that fromJson rejects are skipped. url is set as soon as the row is found, even
     * when false is returned later.
     */
    public synchronized boolean loadFromDatabase(String url) {
        SQLiteDatabase db = null;
        boolean ok = false;

        try {
            final File file = X8Application.getInstance().getDatabasePath("downloads.db");
            // Existence is checked first because openOrCreateDatabase would otherwise create an
            // empty database.
            if (!file.exists()) {
                return false;
            }

            db = X8Application.getInstance().openOrCreateDatabase("downloads.db", Context.MODE_PRIVATE, null);

            if (db != null) {
                Cursor c = db.rawQuery("SELECT last_snapshot FROM downloads WHERE uri=?1;",
                        new String[] {url});

                try {
                    // 成功
                    if (c.moveToFirst()) {
                        this.url = url;

                        String row = c.getString(0);
                        JSONObject node = new JSONObject(row);
                        this.lastOffset = node.optLong("lastOffset", 0L);
                        this.fileLength = node.optLong("fileLength", 0L);
                        JSONArray array = node.optJSONArray("lostSegments");
                        if (array != null && array.length() > 0) {
                            for (int j = 0; j < array.length(); j++) {
                                // A non-object element makes this cast throw; the inner catch then
                                // leaves ok false.
                                JSONObject item = (JSONObject)array.opt(j);
                                if (item != null) {
                                    ByteRange range = ByteRange.fromJson(item);
                                    if (range != null) {
                                        segments.add(range);
                                    }
                                }
                            }
                            ok = true;
                        }
                    }
                } catch (Exception ex) {}
                finally {
                    c.close();
                }

                db.close();
            }
        } catch (Exception ex) {
            if (db != null) {
                db.close();
            }
        }

        return ok;
    }

    public String toString() {
        return "[download cfg] version=" + version + ", filesize=" + fileLength
                + ", url=" + url + ", createTime=" + createTime + ", duration=" + duration
                + ", downloadBytes=" + getDownloadedBytes() + ", lastOffset=" + lastOffset
                + ", segments=" + segments;
    }
}
