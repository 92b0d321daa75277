// Stand-in for XUpdate's DownloadEntity: what to download (URL, MD5, size in KB).
package com.xuexiang.xupdate.entity;

public class DownloadEntity {
    private String mDownloadUrl;
    /**
     * No getters for these, unlike XUpdate's getMd5 and getSize.
     */
    private String mMd5;
    private long mSize;

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public DownloadEntity setDownloadUrl(String downloadUrl) {
        mDownloadUrl = downloadUrl;
        return this;
    }

    public DownloadEntity setMd5(String md5) {
        mMd5 = md5;
        return this;
    }

    public DownloadEntity setSize(long size) {
        mSize = size;
        return this;
    }
}
