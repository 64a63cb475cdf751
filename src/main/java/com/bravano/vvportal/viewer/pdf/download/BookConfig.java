/*
 * Holds a downloaded book's stored settings as one mutable record. The constructor copies its 28
 * arguments, in order, into the public fields of the same names, and callers then read or change
 * those fields directly. Nothing here checks, converts or defaults any value.
 */
package com.bravano.vvportal.viewer.pdf.download;

/**
 * The stored description of a downloaded book (a book_info row): page count, free pages, size,
 * page geometry, background music, display settings and the paths of its files. fileUrl is the
 * book's base path; bgmStart and bgmEnd are the play range of the book-wide music bgm.
 */
public class BookConfig {

    public int bookId;
    public int pageCount;
    public int freePage;
    public long size;
    public int width;
    public int height;
    public int bgm;
    public String bgmStart;
    public String bgmEnd;
    public int bgmLoop;
    /**
     * The per-page music that this flag goes with is kept as BgmItem records, not in this class;
     * bgm, bgmStart and bgmEnd cover only the book-wide music.
     */
    public int pageBgmLoop;
    public int display;
    public int menuVisible;
    public String fontUrl;
    public String fileUrl;
    public int bookType;
    public long updateTime;
    /**
     * These file locations are stored exactly as passed; nothing here joins them with fileUrl or
     * checks that they exist.
     */
    public String bigZipUrl;
    public String bigPdfUrl;
    public String firstPdfUrl;
    public String bigPdfMapUrl;
    public String bigAuthUrl;
    public String bigAuthMapUrl;
    public int orientation;
    public int typeSetting;
    public int pageShowType;
    public int pptPageShowType;
    public int bgmPlayState;

    /**
     * Arguments are assigned by position with no checks, and many neighbours share a type (runs of
     * int and of String), so swapping two at a call site still compiles and silently stores wrong
     * values.
     */
    public BookConfig(int bookId, int pageCount, int freePage, long size, int width, int height, int bgm,
            String bgmStart, String bgmEnd, int bgmLoop, int pageBgmLoop, int display, int menuVisible,
            String fontUrl, String fileUrl, int bookType, long updateTime, String bigZipUrl,
            String bigPdfUrl, String firstPdfUrl, String bigPdfMapUrl, String bigAuthUrl,
            String bigAuthMapUrl, int orientation, int typeSetting, int pageShowType,
            int pptPageShowType, int bgmPlayState) {
        this.bookId = bookId;
        this.pageCount = pageCount;
        this.freePage = freePage;
        this.size = size;
        this.width = width;
        this.height = height;
        this.bgm = bgm;
        this.bgmStart = bgmStart;
        this.bgmEnd = bgmEnd;
        this.bgmLoop = bgmLoop;
        this.pageBgmLoop = pageBgmLoop;
        this.display = display;
        this.menuVisible = menuVisible;
        this.fontUrl = fontUrl;
        this.fileUrl = fileUrl;
        this.bookType = bookType;
        this.updateTime = updateTime;
        this.bigZipUrl = bigZipUrl;
        this.bigPdfUrl = bigPdfUrl;
        this.firstPdfUrl = firstPdfUrl;
        this.bigPdfMapUrl = bigPdfMapUrl;
        this.bigAuthUrl = bigAuthUrl;
        this.bigAuthMapUrl = bigAuthMapUrl;
        this.orientation = orientation;
        this.typeSetting = typeSetting;
        this.pageShowType = pageShowType;
        this.pptPageShowType = pptPageShowType;
        this.bgmPlayState = bgmPlayState;
    }
}
