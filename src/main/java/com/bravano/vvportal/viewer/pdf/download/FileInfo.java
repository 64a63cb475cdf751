package com.bravano.vvportal.viewer.pdf.download;

/**
 * One file of a book's download list (a file_info row). fileType tells what the file is (1 font,
 * 13 PDF page, 15 zip, 7 audio, 8 video, ...), pageNo the page that first needs it and status 0
 * while it still has to be fetched. row and column order the entries of a page grid.
 */
public class FileInfo {

    /** The link and event type of a media file asked for by a link (0 for files of the list). */
    public int linkId;
    public int eventType;

    public int bookId;
    public int fileType;
    public int pageNo;
    public int mediaId;
    public long fileSize;
    public String url;
    public int status;
    public int row;
    public int column;

    public FileInfo(int bookId, int fileType, int pageNo, int mediaId, long fileSize, String url, int status) {
        this(bookId, fileType, pageNo, mediaId, fileSize, url, status, 0, 0);
    }

    public FileInfo(int bookId, int fileType, int pageNo, int mediaId, long fileSize, String url, int status,
            int row, int column) {
        this.bookId = bookId;
        this.fileType = fileType;
        this.pageNo = pageNo;
        this.mediaId = mediaId;
        this.fileSize = fileSize;
        this.url = url;
        this.status = status;
        this.row = row;
        this.column = column;
    }
}
