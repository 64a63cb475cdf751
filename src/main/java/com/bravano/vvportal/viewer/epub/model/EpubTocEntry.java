package com.bravano.vvportal.viewer.epub.model;

import java.io.Serializable;

/**
 * An entry of an EPUB book's table of contents: its order, the section (from 1) it opens, its
 * title and its depth (0 at the top). Kept in the viewer state, so it is serializable.
 */
public class EpubTocEntry implements Serializable {

    public int bookId;
    public int order;
    public int chapterNo;
    public String title;
    public int level;

    public EpubTocEntry(int bookId, int order, int chapterNo, String title, int level) {
        this.bookId = bookId;
        this.order = order;
        this.chapterNo = chapterNo;
        this.title = title;
        this.level = level;
    }
}
