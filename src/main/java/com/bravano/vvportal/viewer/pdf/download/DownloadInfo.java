/*
 * Serializable record of one downloadable item of a book: page number, start and end offsets for
 * the body and auth data, file paths, size, type, state, timestamp and flags. Identity is the
 * bookId alone. equals and hashCode ignore every other field, so records for different pages of
 * one book are equal and share a hash bucket.
 */
package com.bravano.vvportal.viewer.pdf.download;

import java.io.Serializable;

public class DownloadInfo implements Serializable {

    /** Set by the loading screen when the book waits for its first pages before opening. */
    public boolean deferred;

    public int pageNo;
    public int bookId;
    public int bodyStart;
    public int bodyEnd;
    public int authStart;
    public int authEnd;
    public int fileSize;
    public int state;
    public int fileType;
    public long timestamp;
    public boolean encrypted;
    public boolean openFlag;
    public String bodyPath;
    public String authPath;
    public int flag;

    /**
     * deferred is not a parameter and starts false.
     */
    public DownloadInfo(int bookId, int pageNo, int bodyStart, int bodyEnd, int authStart, int authEnd, int fileSize, int fileType
            , int state, long timestamp, boolean encrypted, boolean openFlag, String bodyPath, String authPath, int flag) {
        this.pageNo = pageNo;
        this.bookId = bookId;
        this.bodyStart = bodyStart;
        this.bodyEnd = bodyEnd;
        this.authStart = authStart;
        this.authEnd = authEnd;
        this.fileSize = fileSize;
        this.fileType = fileType;
        this.state = state;
        this.timestamp = timestamp;
        this.encrypted = encrypted;
        this.openFlag = openFlag;
        this.bodyPath = bodyPath;
        this.authPath = authPath;
        this.flag = flag;
    }

    /**
     * Overwrites every field except deferred, so a record keeps its own deferred flag when
     * refreshed.
     */
    public void copyFrom(DownloadInfo other) {
        this.pageNo = other.pageNo;
        this.bookId = other.bookId;
        this.bodyStart = other.bodyStart;
        this.bodyEnd = other.bodyEnd;
        this.authStart = other.authStart;
        this.authEnd = other.authEnd;
        this.fileSize = other.fileSize;
        this.fileType = other.fileType;
        this.state = other.state;
        this.timestamp = other.timestamp;
        this.encrypted = other.encrypted;
        this.openFlag = other.openFlag;
        this.bodyPath = other.bodyPath;
        this.authPath = other.authPath;
        this.flag = other.flag;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DownloadInfo that = (DownloadInfo) o;

        return bookId == that.bookId;
    }

    @Override
    public int hashCode() {
        return bookId;
    }

    /**
     * Prints only bookId and openFlag.
     */
    @Override
    public String toString() {
        return "DownloadInfo{" +
                "bookId=" + bookId +
                ", openFlag=" + openFlag +
                '}';
    }
}
