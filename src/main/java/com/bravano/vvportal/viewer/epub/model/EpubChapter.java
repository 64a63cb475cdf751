package com.bravano.vvportal.viewer.epub.model;

/**
 * A position in an EPUB book: the section (chapter), the page within it (1-based) as startPage
 * and the section's page count as endPage. A range that was never set has no pages and is empty.
 */
public class EpubChapter {

    public int section;
    public int startPage;
    public int endPage;

    public void set(int section, int startPage, int endPage) {
        this.section = section;
        this.startPage = startPage;
        this.endPage = endPage;
    }

    public void set(EpubChapter other) {
        set(other.section, other.startPage, other.endPage);
    }

    public boolean isEmpty() {
        return endPage == 0;
    }
}
