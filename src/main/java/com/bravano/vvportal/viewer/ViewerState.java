package com.bravano.vvportal.viewer;

import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.model.Series;

import java.io.Serializable;

/**
 * What every viewer knows of the open book, built by the loading screen and passed to the viewer
 * in its intent (so it is kept across recreation): the book and its series, who reads it, whether
 * it is bought or read as a trial, and the reading direction and page mode. The PDF state
 * (viewer.pdf.model.BookInfo) and the EPUB state extend it.
 */
public class ViewerState implements Serializable {

    public int bookId;
    public int bookType;
    public String bookCode;
    public String companyCode;
    public BookItem book;
    public Series series;
    /** The member reading, -1 when none. */
    public int userId = -1;
    /** Opened at, epoch seconds. */
    public int openTime;

    /** Bought (purchase status 2): the whole book is readable. */
    public boolean purchased;
    /** Read as a trial: only trialPageCount pages (or sections) are readable. */
    public boolean isTrial;
    public int trialPageCount;

    /** Pages turn from right to left (vertical type setting). */
    public boolean openFromRight;
    /** One page at a time even in landscape; otherwise landscape shows two-page spreads. */
    public boolean singlePageMode;
    public float density;

    public boolean toolbarShown;
    public boolean toolbarLocked;

    // state of the EPUB viewer's pages and panels
    public boolean loaded;
    public int lastPosition;
    public boolean changed;
    public boolean menuVisible;
    public boolean shiduDisabled;
    public boolean thumbnailVisible;
    public boolean touchLocked;
    public boolean turning;
    public float progress;
}
