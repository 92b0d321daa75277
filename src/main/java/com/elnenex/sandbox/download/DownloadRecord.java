/*
 * A plain holder the caller fills field by field. id, gameId and type are only carried along with
 * the download.
 */
package com.elnenex.sandbox.download;

/**
 * A download as DownloadManager.addTask takes it: where from and to, and the checks of the result
 * (file length, MD5 of the first hashSize KiB, CRC32 of the last hashSize KiB; 0 or "" check nothing).
 */
public class DownloadRecord {
    public int id;
    public String appUrl;
    public String appDestPath;
    public long fileLength;
    public int hashSize;
    public String headMd5 = "";
    public String tailCrc = "";
    public int gameId;
    public int type;
}
