/*
 * DownloadRecord without the URL and path: only the checks a finished file is tested against, plus
 * the ids that travel with it.
 */
package com.elnenex.sandbox.download;

/**
 * The checks a DownloadTask runs on its file, as DownloadManager copies them from the record;
 * DownloadConfig keeps headMd5, tailCrc, gameId and id in the .dat state.
 */
public class DownloadVerifyInfo {
    public long fileLength;
    public int hashSize;
    public String headMd5 = "";
    public String tailCrc = "";
    public int gameId;
    public int id;
    public int type;
}
