package com.bravano.vvportal.viewer.pdf.search.result;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What the search of one page found: its hits (PdfSearchResult), the positions of all marked
 * characters, the box of each marked character (position to RectF, in page units) and the page's
 * own box in the same units, which scales the boxes onto the page image.
 */
public class SearchResults {

    private int pageNo;
    private ArrayList results = new ArrayList();
    private ArrayList highlights = new ArrayList();
    private final HashMap pageSearchMap = new HashMap();
    private RectF pageRects;

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public ArrayList getResults() {
        return results;
    }

    public void setResults(ArrayList results) {
        this.results = results;
    }

    public ArrayList getHighlights() {
        return highlights;
    }

    public void setHighlights(ArrayList highlights) {
        this.highlights = highlights;
    }

    public HashMap getPageSearchMap() {
        return pageSearchMap;
    }

    public RectF getPageRects() {
        return pageRects;
    }

    public void setPageRects(RectF pageRects) {
        this.pageRects = pageRects;
    }
}
