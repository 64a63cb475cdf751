/*
 * Holds one page's background-music record as an immutable value: the constructor sets every field
 * and the getters only read them, so an item never changes once built.
 */
package com.bravano.vvportal.viewer.pdf.download;

/**
 * Background music of one page (a book_page_bgm row): the media played and its start and end.
 */
public class BgmItem {

    private int bgmId;
    private int bookId;
    private int mediaId;
    /**
     * start and end are kept as the strings given; nothing here parses, checks or orders them.
     */
    private String start;
    private String end;
    private int page;

    public BgmItem(int bgmId, int bookId, int mediaId, String start, String end, int page) {
        this.bgmId = bgmId;
        this.bookId = bookId;
        this.mediaId = mediaId;
        this.start = start;
        this.end = end;
        this.page = page;
    }

    public int getBgmId() {
        return bgmId;
    }

    public int getBookId() {
        return bookId;
    }

    public int getMediaId() {
        return mediaId;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public int getPage() {
        return page;
    }
}
