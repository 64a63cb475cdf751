package com.bravano.vvportal.viewer.pdf.cache;

import com.bravano.vvportal.helper.FileCacheHelper;
import com.bravano.vvportal.screen.DisplayUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Page arithmetic of the PDF viewer. In portrait, or with single-page mode, each pager position
 * shows one page (position 0 is page 1). In landscape without it, a position shows a two-page
 * spread: pages 1-2, 3-4, ... or, with page layout 1, page 1 alone like a cover and then 2-3,
 * 4-5, ... A spread is given as {left, right} with 0 for an empty side. Only pages
 * 1..readablePageCount can be reached; a trial's readable count is its trial page count.
 */
public class PageMath {

    static boolean isSpread(boolean landscape, boolean singlePageMode) {
        return landscape && !singlePageMode;
    }

    /**
     * The pager position showing page.
     */
    public static int pageToPosition(boolean landscape, boolean singlePageMode, int pageLayout, int readablePageCount, int page) {
        if (page < 1) page = 1;
        if (readablePageCount > 0 && page > readablePageCount) page = readablePageCount;
        if (!isSpread(landscape, singlePageMode)) return page - 1;
        return pageLayout == 1 ? page / 2 : (page - 1) / 2;
    }

    /**
     * The pages {left, right} at a pager position; in single mode right is 0.
     */
    public static int[] positionToPages(boolean landscape, boolean singlePageMode, int pageLayout, int position) {
        if (!isSpread(landscape, singlePageMode)) return new int[]{position + 1, 0};
        if (pageLayout == 1) return new int[]{position * 2, position * 2 + 1};
        return new int[]{position * 2 + 1, position * 2 + 2};
    }

    public static boolean isPageInRange(boolean landscape, boolean singlePageMode, int pageLayout, int readablePageCount, int page) {
        return page >= 1 && page <= readablePageCount;
    }

    /**
     * Whether page can be read (and bookmarked): inside the readable pages, which for a trial are
     * its trial pages.
     */
    public static boolean isPageReadable(boolean landscape, boolean singlePageMode, int pageLayout, int readablePageCount, int page, boolean isTrial) {
        return isPageInRange(landscape, singlePageMode, pageLayout, readablePageCount, page);
    }

    /**
     * The pages shown when the book opens at currentPage (brought into the readable pages). A
     * spread's right side beyond the readable pages stays empty.
     */
    public static int[] getDisplayPages(boolean landscape, boolean singlePageMode, int pageLayout, int readablePageCount, int currentPage, boolean openFromRight) {
        int position = pageToPosition(landscape, singlePageMode, pageLayout, readablePageCount, currentPage);
        int[] pages = positionToPages(landscape, singlePageMode, pageLayout, position);
        if (pages[1] > readablePageCount) pages[1] = 0;
        return pages;
    }

    /**
     * The page's box on the screen, keeping its shape: {left, top, width, height} for one page,
     * then the same for a two-page spread, then the screen width.
     */
    public static float[] calculateLayout(float pdfWidth, float pdfHeight) {
        float screenWidth = DisplayUtil.getScreenWidth();
        float screenHeight = DisplayUtil.getScreenHeight();
        float[] one = fit(pdfWidth, pdfHeight, screenWidth, screenHeight);
        float[] two = fit(pdfWidth * 2, pdfHeight, screenWidth, screenHeight);
        return new float[]{one[0], one[1], one[2], one[3], two[0], two[1], two[2], two[3], screenWidth};
    }

    static float[] fit(float width, float height, float boxWidth, float boxHeight) {
        if (width <= 0 || height <= 0) return new float[]{0, 0, boxWidth, boxHeight};
        float rate = Math.min(boxWidth / width, boxHeight / height);
        float w = width * rate;
        float h = height * rate;
        return new float[]{(boxWidth - w) / 2f, (boxHeight - h) / 2f, w, h};
    }

    /**
     * Media of the shown pages is loaded for the current page, except in a right-to-left spread,
     * which is read from its right page first.
     */
    public static boolean usesCurrentPage(boolean landscape, boolean singlePageMode, boolean openFromRight, int pageCount, int currentPage) {
        return !(isSpread(landscape, singlePageMode) && openFromRight && currentPage + 1 <= pageCount);
    }

    /**
     * The spread {left, right} holding page; its left page is the key the page's listeners are
     * registered under.
     */
    public static int[] getPageIndexes(boolean landscape, boolean singlePageMode, boolean openFromRight, int pageCount, int page, int pageLayout) {
        int[] pages = positionToPages(landscape, singlePageMode, pageLayout, pageToPosition(landscape, singlePageMode, pageLayout, pageCount, page));
        if (pages[1] > pageCount) pages[1] = 0;
        return pages;
    }

    public static boolean isPageVisible(boolean landscape, boolean singlePageMode, int currentPage, int pairedPage, int page) {
        return page == currentPage || (isSpread(landscape, singlePageMode) && pairedPage > 0 && page == pairedPage);
    }

    /**
     * A page is ready once its image is rendered into the page cache.
     */
    public static boolean isReady(int bookId, int page) {
        return FileCacheHelper.getBookPageFile(bookId, page).exists();
    }

    /**
     * Sorts the page shown at pageIndex and the one after it (1..pageCount) by what they lack:
     * {pages without image, pages merged but not rendered, pages ready, pages to fetch}. The
     * last list is the first without the merged ones, which only need rendering.
     */
    public static ArrayList splitPages(int bookId, int pageIndex, int pageCount, String pdfUrl) {
        ArrayList missing = new ArrayList();
        ArrayList renderOnly = new ArrayList();
        ArrayList ready = new ArrayList();
        ArrayList fetch = new ArrayList();
        for (int page = pageIndex; page <= pageIndex + 1; page++) {
            if (page < 1 || page > pageCount) continue;
            if (isReady(bookId, page)) {
                ready.add(page);
            } else {
                missing.add(page);
                File merged = FileCacheHelper.getMergeFile(bookId, page, pdfUrl);
                if (merged.exists()) renderOnly.add(page);
                else fetch.add(page);
            }
        }
        ArrayList result = new ArrayList();
        result.add(missing);
        result.add(renderOnly);
        result.add(ready);
        result.add(fetch);
        return result;
    }
}
