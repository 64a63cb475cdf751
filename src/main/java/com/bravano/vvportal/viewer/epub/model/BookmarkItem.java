package com.bravano.vvportal.viewer.epub.model;

/**
 * A bookmark in an EPUB book: the section and the position in it (the read fraction scaled by
 * 100000), the text shown for it and when it was added (seconds).
 */
public class BookmarkItem {

    public int sectionNo;
    public int percent;
    public String text;
    public int addTime;

    public BookmarkItem(int sectionNo, int percent, String text, int addTime) {
        this.sectionNo = sectionNo;
        this.percent = percent;
        this.text = text;
        this.addTime = addTime;
    }
}
