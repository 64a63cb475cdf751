package com.bravano.vvportal.viewer.pdf.model;

import com.bravano.vvportal.screen.DisplayUtil;
import com.bravano.vvportal.viewer.ViewerState;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The open PDF book's state: its pages (count, readable count, the pages shown), where its
 * files are, how a page is laid out on the screen, zoom and panel flags. Built by the loading
 * screen, carried in BookActivity's intent and saved with the activity.
 */
public class BookInfo extends ViewerState {

    /** The search panel is open; the keyword searched last ("" for none). */
    public boolean searchVisible;
    public String searchKeyword = "";
    /** Pages of the media links: the one whose audio plays, whose video plays, tapped last. */
    public int mediaPageIndex;
    public int playingMediaPage;
    public int lastClickedPageIndex;
    /** Taps on the links are ignored (while a link opens full screen). */
    public boolean linkClickDisabled;
    /** The book is read from its downloaded files only. */
    public boolean offlineRead;

    public int pageCount;
    /** pageCount, or the trial page count when read as a trial. */
    public int readablePageCount;
    /** The page read: the book opens at it (the last page read, else 1) and page turns move it. */
    public int currentPage;
    /** The pages shown: the left (lower) and right page of a spread; 0 for none. */
    public int leftPage;
    public int rightPage;
    /** 1: in a spread page 1 stands alone like a cover; otherwise pages pair as 1-2, 3-4... */
    public int pageLayout;
    /** Screen orientation: 1 free, 2 portrait, 3 landscape, 4 landscape when allowed. */
    public int orientationType;
    public boolean landscapeEnabled;
    public boolean autoZoom;

    public ArrayList bookmarkPages;
    public HashMap linkSettings;
    public ArrayList catalog;
    public HashMap catalogPageMap;
    /** Rendered (encrypted) page images: String.format with the page number. */
    public String bookPathTemplate;
    /** URL of the book's font package (its folder holds the fonts). */
    public String bookKey;
    /** URL of the book's big PDF (names the merged page files). */
    public String fileName;
    public boolean lastPageBlank;
    public Object mediaData;

    /** Size of a PDF page, in PDF units. */
    public float pdfWidth;
    public float pdfHeight;
    /** Where the page (or the spread) is drawn on the screen, in pixels. */
    public float pageLeft;
    public float pageTop;
    public float pageWidth;
    public float pageHeight;
    public float displayWidth;

    public boolean isZoomMode;
    public float zoomScale = 1f;
    public float zoomX;
    public float zoomY;
    public boolean isPageJumping;
    public boolean audioProgressShowing;

    public boolean linkVisible;
    public int pageEffect;
    public float brightness;
    public int audioMode;
    public boolean nightMode;
    public boolean onlyAuto;
    public boolean systemBrightness;
    public int openSource;
    public int openType;

    /**
     * Takes the layout computed by PageMath.calculateLayout: the single page's box, or the
     * spread's box when landscape shows two pages.
     */
    public void applyLayout(float[] layout) {
        int base = DisplayUtil.isLandscape() && !singlePageMode ? 4 : 0;
        pageLeft = layout[base];
        pageTop = layout[base + 1];
        pageWidth = layout[base + 2];
        pageHeight = layout[base + 3];
        displayWidth = layout[8];
    }
}
