package com.bravano.vvportal.viewer.pdf.download;

import android.util.SparseArray;

/**
 * A parsed page map ({"md5","filesize","pagenumber","pages":[...]}): the byte range of each page
 * in the big file, keyed by page number, with the page count, size and md5 of the whole file.
 */
public class PdfPageMap {

    public final SparseArray<PdfPageRange> pageRanges;
    public final int pageNumber;
    public final long fileSize;
    public final String md5;

    public PdfPageMap(SparseArray<PdfPageRange> pageRanges, int pageNumber, long fileSize, String md5) {
        this.pageRanges = pageRanges;
        this.pageNumber = pageNumber;
        this.fileSize = fileSize;
        this.md5 = md5;
    }
}
