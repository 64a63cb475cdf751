/*
 * Process-wide singleton that pairs one EpubPager with the viewer's ViewerEpubState. It converts
 * absolute page numbers to section and page through the pager's sectionMap before rendering or
 * reading text. setSettings must come before open, which opens the file, fixes the section count,
 * applies colors, and pushes layout and typography. release closes the native document and clears
 * the singleton, so the next getInstance creates a fresh pager.
 */
package com.bravano.vvportal.viewer.epub.engine;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bravano.vvportal.async.EpubSettings;
import com.bravano.vvportal.viewer.epub.model.EpubChapter;
import com.bravano.vvportal.viewer.epub.model.EpubTocEntry;
import com.bravano.vvportal.viewer.epub.state.ViewerEpubState;
import com.stsepub.EpubToc;
import com.stsepub.ImageValue;

import java.util.ArrayList;

public class EpubPagerHolder implements com.bravano.vvportal.async.PageTextProvider {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built holder.
     */
    private static volatile EpubPagerHolder instance;

    private EpubPagerHolder() {}

    public static EpubPagerHolder getInstance() {
        if (instance == null) {
            synchronized (EpubPagerHolder.class) {
                if (instance == null) {
                    instance = new EpubPagerHolder();
                }
            }
        }

        return instance;
    }

    public EpubPager pager = new EpubPager();
    private ViewerEpubState settings;

    public int parseSection(int section) { return pager.parseSection(section); }

    /**
     * An absolutePage outside the laid-out span maps to a default EpubChapter, which is passed on
     * as it is.
     */
    public Bitmap renderPage(int absolutePage, int pageWidth, int pageHeight, int idx) {
        EpubChapter epubChapter = pager.getRangeOfPage(absolutePage);
        return pager.renderPage(epubChapter.section, epubChapter.startPage, pageWidth, pageHeight, idx);
    }

    public Bitmap renderPageWithLinks(int absolutePage, ArrayList links, ImageValue imgValue) {
        EpubChapter epubChapter = pager.getRangeOfPage(absolutePage);
        return pager.renderPageWithLinks(epubChapter.section, epubChapter.startPage, links, imgValue);
    }

    public EpubChapter getScaledRange(int absolutePage, float percent) {
        return pager.getScaledRange(absolutePage, percent);
    }

    public void setSettings(ViewerEpubState settings) {
        this.settings = settings;
    }

    /**
     * Both colors go through Color.parseColor, so they must be strings such as "#000000"; an
     * unparsable value throws IllegalArgumentException. setSettings must have been called first.
     */
    public void applyColorScheme(String backColor) {
        int color = Color.parseColor(backColor);
        pager.setBackColor(color);
        color = Color.parseColor(settings.fontColor);
        pager.setFontColor(color);
        pager.applyColors();
    }

    public void reload(boolean keepSectionCount, int shiduSectionNum, EpubChapter id, int direction) {
        pager.reload(keepSectionCount, shiduSectionNum, id, direction, settings);
    }

    public boolean turnPage(EpubChapter id, int direction) {
        return pager.layoutAroundRange(id, direction, settings);
    }

    public int clampSection(int section) { return pager.clampSection(section); }

    public ViewerEpubState getSettings() { return settings; }

    /**
     * Night mode forces a black page color. Any exception is printed and reported as false.
     */
    public boolean open() {
        try {
            boolean ok = pager.openDocument(settings.epubFilePath);
            if (ok) {
                pager.updateSectionCount(settings.isTrial, settings.shiduSectionNum);
                String pageColor = EpubSettings.isEpubNightMode() ? "#000000" : settings.pageColor;
                applyColorScheme(pageColor);
                addTocItems();
            }
            return ok;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isLastRange(EpubChapter id) {
        return pager.isLastRange(id);
    }

    public boolean isInRange(int section) {
        return pager.isInRange(section);
    }

    public void addTocItems() {
        // In landscape each page gets half of the page width.
        int bookDrawWidth = !settings.isLand ? settings.epubPageWidth : settings.epubPageWidth / 2;
        int bookDrawHeight = settings.epubPageHeight;

        pager.setLayoutParams(bookDrawWidth, bookDrawHeight, settings.pageBorderTopBottom, settings.pageBorderLeftRight);
        pager.setFontPath(settings.epubFontPath);
        pager.applySettings(settings);
        pager.applyRenderConfig();
    }

    public int getLastPageNumber() {
        return pager.getLastPageNumber();
    }

    public int getSectionCount() {
        return pager.getSectionCount();
    }

    /**
     * Appends one EpubTocEntry per engine TOC entry to settings.epubMenuArray without clearing it
     * first, so calling it again adds duplicates.
     */
    public void addTocItems2() {
        ArrayList tocList = pager.getTocList();
        for (int i = 0; i < tocList.size(); ++i) {
            EpubToc et = (EpubToc) tocList.get(i);
            settings.epubMenuArray.add(new EpubTocEntry(settings.bookId, et.m_nPlayOrder, et.m_nChapter, et.m_text, et.m_nLevel));
        }
    }

    public int getLastPageNum() {
        return pager.getLastPageNum();
    }

    public void computePageCount(int section) {
        pager.getPageCount(section);
    }

    public String getPageText(int absolutePage) {
        EpubChapter epubChapter = pager.getRangeOfPage(absolutePage);
        return pager.getPageText(epubChapter.section, epubChapter.startPage);
    }

    /**
     * Recomputed on every call from the sections cached so far.
     */
    public int getTotalPages() {
        return pager.computeTotalPages();
    }

    public EpubChapter getRangeOfPage(int page) {
        return pager.getRangeOfPage(page);
    }

    /**
     * Clearing instance makes getInstance build a new holder with a new pager next time.
     */
    public void release() {
        pager.closeDocument();
        instance = null;
    }

    public int getPageNumber(EpubChapter epubChapter) {
        return pager.getPageNumber(epubChapter);
    }

    public EpubChapter getRangeAtOffset(int offset) {
        return pager.getRangeAtOffset(offset);
    }

    public EpubChapter getPrevSectionRange(int section) {
        return pager.getPrevSectionRange(section);
    }

    public EpubChapter getNextSectionRange(int section) {
        return pager.getNextSectionRange(section);
    }

    public EpubChapter getSectionRange(int section) {
        return pager.getSectionRange(section);
    }

    public int getOffsetOf(EpubChapter epubChapter) {
        return pager.getOffsetOf(epubChapter);
    }
}
