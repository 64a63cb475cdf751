package com.bravano.vvportal.viewer.pdf.search.result;

import java.util.ArrayList;

/**
 * One hit of a search: its page, the excerpt shown in the list (the keyword marked in it) and the
 * 1-based text positions of the marked characters, which are the keys of the page's character
 * boxes (SearchResults.getPageSearchMap).
 */
public class PdfSearchResult {

    private int page;
    private CharSequence text;
    private ArrayList highlights;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    /** The positions of this hit's characters, drawn in the current-hit colour. */
    public ArrayList getRects() {
        return highlights;
    }

    public void setHighlights(ArrayList highlights) {
        this.highlights = highlights;
    }
}
