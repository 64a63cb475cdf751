package com.bravano.vvportal.viewer.epub.util;

/**
 * Pager positions and the absolute pages of the EPUB viewer's window. In portrait a position
 * shows one page (position 0 is page 1). In landscape a position shows two pages side by side:
 * pages 1-2, 3-4, ... when the window starts on a spread (isShiduSection), otherwise page 1 alone
 * on the right (0-1), then 2-3, 4-5, ...
 */
public class EpubPageIndexer {

    /**
     * The pager position showing page, kept inside the window's pages 1..lastPage.
     */
    public static int pageIndexOf(boolean isLand, boolean isShiduSection, int lastPage, int page) {
        if (lastPage > 0 && page > lastPage) page = lastPage;
        if (page < 1) page = 1;
        if (!isLand) return page - 1;
        return isShiduSection ? (page - 1) / 2 : page / 2;
    }

    /**
     * The pages {first, second} at a pager position; 0 for an empty left side. In portrait the
     * second is the next page.
     */
    public static int[] pageRangeOf(boolean isLand, boolean isShiduSection, int position) {
        if (!isLand) return new int[]{position + 1, position + 2};
        int first = isShiduSection ? position * 2 + 1 : position * 2;
        return new int[]{first, first + 1};
    }
}
