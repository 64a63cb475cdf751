package com.bravano.vvportal.viewer.pdf.download;

/**
 * The bytes of one page inside a book's big file, as listed in its page map: start and end are
 * both inclusive, so the page is end - start + 1 bytes long.
 */
public class PdfPageRange {

    public final int page;
    public final long start;
    public final long end;
    public final String md5;

    public PdfPageRange(int page, long start, long end, String md5) {
        this.page = page;
        this.start = start;
        this.end = end;
        this.md5 = md5;
    }

    public long length() {
        return end - start + 1;
    }
}
