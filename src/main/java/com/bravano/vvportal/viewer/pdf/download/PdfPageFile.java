package com.bravano.vvportal.viewer.pdf.download;

/**
 * Where one page of a PDF book goes on disk (path) and which bytes of the big PDF it is made of
 * (start and end, inclusive).
 */
public class PdfPageFile {

    public final String path;
    public final int page;
    public final long start;
    public final long end;

    public PdfPageFile(String path, int page, long start, long end) {
        this.path = path;
        this.page = page;
        this.start = start;
        this.end = end;
    }
}
