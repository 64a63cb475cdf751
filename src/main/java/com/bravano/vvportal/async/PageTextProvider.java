package com.bravano.vvportal.async;

/**
 * Gives the text of a page of the open book (the EPUB engine's EpubPagerHolder), so a bookmark
 * can be saved with the words it marks.
 */
public interface PageTextProvider {
    String getPageText(int page);
}
