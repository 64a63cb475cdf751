package com.bravano.vvportal.viewer.pdf.mediacontroll.entity;

import java.io.Serializable;

/**
 * How the links of one type are drawn in a book (a book_link_setting row). Colors are hex strings
 * without '#', the alphas percentages 0 to 100. visibleFlag 1 shows the hotspot and flashCount is
 * how often it blinks.
 */
public class HotspotItem implements Serializable {

    private int bookId;
    private int linkType;
    private int visibleFlag;
    private String borderColor;
    private String fillColor;
    private int borderAlpha;
    private int fillAlpha;
    private int flashCount;

    public HotspotItem(int bookId, int linkType, int visibleFlag, String borderColor, String fillColor,
            int borderAlpha, int fillAlpha, int flashCount) {
        this.bookId = bookId;
        this.linkType = linkType;
        this.visibleFlag = visibleFlag;
        this.borderColor = borderColor;
        this.fillColor = fillColor;
        this.borderAlpha = borderAlpha;
        this.fillAlpha = fillAlpha;
        this.flashCount = flashCount;
    }

    public int getBookId() {
        return bookId;
    }

    public int getLinkType() {
        return linkType;
    }

    public int getVisibleFlag() {
        return visibleFlag;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public String getFillColor() {
        return fillColor;
    }

    public int getBorderAlpha() {
        return borderAlpha;
    }

    public int getFillAlpha() {
        return fillAlpha;
    }

    public int getFlashCount() {
        return flashCount;
    }
}
