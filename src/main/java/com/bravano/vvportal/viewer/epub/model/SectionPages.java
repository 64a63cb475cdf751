package com.bravano.vvportal.viewer.epub.model;

/**
 * Where a section lies in the pager's window of laid-out sections: its first and last absolute
 * page (0 and 0 for a section without pages) and its page count.
 */
public class SectionPages {

    public int section;
    public int startPage;
    public int endPage;
    public int pageCount;

    public SectionPages(int section, int startPage, int endPage, int pageCount) {
        this.section = section;
        this.startPage = startPage;
        this.endPage = endPage;
        this.pageCount = pageCount;
    }
}
