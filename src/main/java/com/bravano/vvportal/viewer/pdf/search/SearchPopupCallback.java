package com.bravano.vvportal.viewer.pdf.search;

/**
 * Implemented by the hosting activity: the page of a chosen hit, and notice that the search popup
 * was dismissed.
 */
public interface SearchPopupCallback {
    /** A hit was chosen or the page on screen got its hits: go to (or refresh) that page. */
    void onSearchResultSelected(int pageNo);

    void onPopupDismissed();
}
