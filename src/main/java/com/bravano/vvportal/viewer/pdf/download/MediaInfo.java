package com.bravano.vvportal.viewer.pdf.download;

/**
 * A media file of a book (a media_list row): type 1 audio, 2 video, 3 image. fileState is the
 * download state of a video (3 done, 4 paused).
 */
public class MediaInfo {

    private int mediaId;
    private int mediaType;
    private String url;
    private long fileSize;
    private int bookId;
    private String subtitleUrl;
    private int fileState;

    public MediaInfo(int mediaId, int mediaType, String url, long fileSize, int bookId, String subtitleUrl, int fileState) {
        this.mediaId = mediaId;
        this.mediaType = mediaType;
        this.url = url;
        this.fileSize = fileSize;
        this.bookId = bookId;
        this.subtitleUrl = subtitleUrl;
        this.fileState = fileState;
    }

    public int getMediaId() {
        return mediaId;
    }

    public int getMediaType() {
        return mediaType;
    }

    public String getUrl() {
        return url;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getBookId() {
        return bookId;
    }

    public String getSubtitleUrl() {
        return subtitleUrl;
    }

    public int getFileState() {
        return fileState;
    }
}
