/*
 * Splits an EPUB book into numbered pages using the static native engine EPUBNativeClass. It asks
 * the engine for each section's page count at the current layout size, caches those counts, and
 * gives one span of sections a running page numbering in sectionMap. The expected order is to open
 * the document, then call setLayoutParams, setFontPath and applySettings, then applyRenderConfig.
 * applyRenderConfig sends the typography to the engine, drops every cached count, and finds the
 * first and last sections that have pages. Rendering and text reads reuse the engine's current
 * section when it matches and otherwise parse that section first; the methods that move the engine
 * are synchronized on this instance.
 */
package com.bravano.vvportal.viewer.epub.engine;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.SparseArray;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.viewer.epub.model.EpubChapter;
import com.bravano.vvportal.viewer.epub.model.SectionPages;
import com.bravano.vvportal.viewer.epub.state.ViewerEpubState;
import com.bravano.vvportal.viewer.pdf.cache.BitmapRecycler;
import com.stsepub.Abbreviation;
import com.stsepub.EPUBNativeClass;
import com.stsepub.ImageValue;

import java.util.ArrayList;
import java.util.Iterator;

public class EpubPager {

    /**
     * First section with pages, from page 1 to its count; initBoundaries sets it only while it is
     * null, so later calls keep it.
     */
    private EpubChapter firstRange;
    /**
     * Last section with pages; its startPage is set to that section's last page, and
     * initBoundaries recomputes it on each call.
     */
    private EpubChapter lastRange;
    private int sectionCount;
    /**
     * Absolute end page of the last section in sectionMap after layoutSections runs; it is 0 while
     * nothing is laid out.
     */
    private int lastPageNum;
    private int totalPages;
    private int layoutWidth;
    private int layoutHeight;
    private int borderX;
    private int borderY;
    private String fontPath;
    private int fontSize;
    private int fontColor = 0;
    private int backColor;
    private int charSpace;
    private int lineSpace;
    private int paragraphSpace;

    /**
     * Maps a section number to its page count from the native engine. Entries are added only when
     * the layout size is valid, and applyRenderConfig clears them because counts depend on the
     * typography.
     */
    private SparseArray pageCountCache = new SparseArray<>();
    /**
     * Maps a section number to a SectionPages holding its absolute start and end page within the
     * laid-out span. Keys are section numbers, so valueAt(0) is the lowest mapped section.
     */
    public SparseArray sectionMap = new SparseArray<>();

    /**
     * Sections are 1-based, and numbers outside 1..sectionCount return 0 without calling the
     * engine. A zero count is cached once it has been computed at a valid size. When the size is
     * invalid nothing is cached, so later calls try again.
     */
    public int getPageCount(int section) {
        if (section <= 0 || section > sectionCount) {
            return 0;
        }

        Integer cached = (Integer) pageCountCache.get(section);
        return cached != null
                ? cached.intValue() 
                : computePage(section);
    }

    private synchronized int computePage(int section) {
        int pageCount = 0;
        if (hasValidSize()) {
            pageCount = EPUBNativeClass.computeEpubPage(layoutWidth, layoutHeight, section);
            pageCountCache.put(section, pageCount);
        }
        return pageCount;
    }

    private boolean hasValidSize() {
        // The layout area must be at least one font size wide and high. Before applySettings
        // fontSize is 0, so any non-negative size passes.
        return layoutWidth >= fontSize && layoutHeight >= fontSize;
    }

    /**
     * Makes section the engine's current section and paginates it at the layout size; the bitmap,
     * link and text reads below work on this parsed section. Returns the engine's page total for
     * it.
     */
    public synchronized int parseSection(int section) {
        EPUBNativeClass.setEpubSectionNum(section);
        EPUBNativeClass.parseEpubPage(layoutWidth, layoutHeight);
        return EPUBNativeClass.getEpubPageSum();
    }

    /**
     * page is 1-based within the section, and idx picks an entry from the engine's image list for
     * that page, which is drawn into a new pageWidth x pageHeight ARGB bitmap. Returns null when
     * the section has no pages, page is past its count, or the size is invalid.
     */
    public synchronized Bitmap renderPage(int section, int page, int pageWidth, int pageHeight, int idx) {
        int count = getPageCount(section);
        if (count <= 0 || page > count) {
            return null;
        }

        if (EPUBNativeClass.getEpubSectionNum() == section
                && EPUBNativeClass.getEpubPageSum() > 0) {
            int currentPage = EPUBNativeClass.getEpubPageNum();
            if (currentPage != page) {
                // The returned bitmap is not used here; the call makes page the engine's current
                // page before its image list is read.
                EPUBNativeClass.getEpubBitmap(page, 0, 0);
            }
        } else if (hasValidSize()) {
            parseSection(section);
            EPUBNativeClass.getEpubBitmap(page, 0, 0);
        } else {
            return null;
        }

        Bitmap result = null;
        ImageValue imageValue = new ImageValue();
        EPUBNativeClass.getEpubImage(imageValue);
        ImageValue.EpubImage epubImage = (ImageValue.EpubImage) imageValue.imglist.get(idx);
        if (epubImage != null) {
            result = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
            EPUBNativeClass.renderEpubImage(epubImage.imgkey, result);
        }

        return result;
    }

    /**
     * Returns the engine bitmap for page, appends that page's links to links and fills imageValue
     * in place. It returns null and appends nothing when the section is empty, page is past its
     * count, or the layout size is invalid.
     */
    public synchronized Bitmap renderPageWithLinks(int section, int page, ArrayList links, ImageValue imageValue) {
        int count = getPageCount(section);
        if (count <= 0 || page > count) {
            return null;
        }

        Bitmap result = null;
        ArrayList linkList = null;
        if (EPUBNativeClass.getEpubSectionNum() == section
                && EPUBNativeClass.getEpubPageSum() > 0) {
            result = EPUBNativeClass.getEpubBitmap(page, 0, 0);
            linkList = EPUBNativeClass.getEpubLinkList();
            EPUBNativeClass.getEpubImage(imageValue);
        } else if (hasValidSize()) {
            parseSection(section);
            result = EPUBNativeClass.getEpubBitmap(page, 0, 0);
            linkList = EPUBNativeClass.getEpubLinkList();
            EPUBNativeClass.getEpubImage(imageValue);
        }

        if (linkList != null && !linkList.isEmpty()) {
            links.addAll(linkList);
        }

        return result;
    }

    /**
     * Rebuilds sectionMap for one contiguous span with running absolute page numbers that restart
     * at 1 for the span's first section. If both refs are null the span is
     * sectionBegin..sectionEnd. If only beginRef is known it runs from the lowest mapped section
     * to sectionEnd; if only endRef is known, from sectionBegin to the highest mapped section.
     * Example: sections 3, 4 and 5 with 10, 0 and 7 pages map to 1..10, 0..0 and 11..17, so
     * lastPageNum becomes 17.
     */
    private synchronized boolean layoutSections(int sectionBegin, int sectionEnd, SectionPages beginRef, SectionPages endRef, ViewerEpubState epubState) {
        boolean isNextSection = false;
        boolean isFormer = false;
        int layoutBegin = 0;
        int layoutEnd = 0;
        // Saved before the reset so the growth of the span can be measured afterwards.
        int oldPageNum = lastPageNum;

        if (beginRef != null || endRef != null) {
            // Extend the already laid-out sections towards the side whose reference is missing
            if (beginRef != null && endRef == null) {
                layoutBegin = ((SectionPages) sectionMap.valueAt(0)).section;
                layoutEnd = sectionEnd;
            } else if (beginRef == null && endRef != null) {
                layoutBegin = sectionBegin;
                layoutEnd = ((SectionPages) sectionMap.valueAt(sectionMap.size() - 1)).section;
                isNextSection = true;
            }
        } else {
            isFormer = true;
            layoutBegin = sectionBegin;
            layoutEnd = sectionEnd;
        }

        lastPageNum = 0;
        sectionMap.clear();
        int accumPage = 0;
        for (int i = layoutBegin; i <= layoutEnd; ++i) {
            int count = getPageCount(i);

            SectionPages sectionPages;
            if (count > 0) {
                sectionPages = new SectionPages(i, accumPage + 1, accumPage + count, count);
                accumPage += count;
            } else {
                // Empty sections still get a zero entry, so a lookup by section finds them and
                // layoutRange does not treat them as gaps.
                sectionPages = new SectionPages(i, 0, 0, 0);
            }
            sectionMap.put(i, sectionPages);
        }


        int size = sectionMap.size();
        if (size > 0) {
            SectionPages sectionPages = (SectionPages) sectionMap.valueAt(size - 1);
            if (sectionPages != null) {
                lastPageNum = sectionPages.endPage;
            }
        }

        // A fresh layout calls updateShiduSection. An extension toward earlier sections calls
        // toggleShiduSection when it adds an odd number of pages; for example, oldPageNum 20 and
        // lastPageNum 27 gives 7 added pages, which toggles.
        if (isFormer) {
            epubState.updateShiduSection();
        } else if (isNextSection && (lastPageNum - oldPageNum) % 2 == 1) {
            epubState.toggleShiduSection();
        }

        return true;
    }

    /**
     * Returns false and changes nothing when both end sections and every section between them are
     * already mapped. Any gap between them causes a full relayout of A..B. If either end is
     * unmapped, the span is extended toward it.
     */
    private boolean layoutRange(EpubChapter epubRangeA, EpubChapter epubRangeB, ViewerEpubState epubState) {
        SectionPages refBegin = (SectionPages) sectionMap.get(epubRangeA.section);
        SectionPages refEnd = (SectionPages) sectionMap.get(epubRangeB.section);
        if (refBegin != null && refEnd != null) {
            boolean midRefNotExist = false;
            for (int i = epubRangeA.section + 1; i < epubRangeB.section; ++i) {
                SectionPages midRef = (SectionPages) sectionMap.get(i);
                if (midRef == null) {
                    midRefNotExist = true;
                    break;
                }
            }

            if (midRefNotExist) {
                return layoutSections(epubRangeA.section, epubRangeB.section, null, null, epubState);
            }

            return false;
        }

        return layoutSections(epubRangeA.section, epubRangeB.section, refBegin, refEnd, epubState);
    }

    /**
     * Reads the text of page from the engine's current parsed section; the engine gives character
     * codes in wordlist, and each code is cast to a char. Returns an empty string when the engine
     * reports failure.
     */
    private String readPageString(int page) {
        String result = "";
        Abbreviation abbreviation = new Abbreviation();
        if (EPUBNativeClass.getEpubPageString(page, 30, abbreviation)) {
            StringBuilder sb = new StringBuilder();
            Iterator iter = abbreviation.wordlist.iterator();
            while (iter.hasNext()) {
                int wordInt = ((Integer) iter.next()).intValue();
                sb.append((char) wordInt);
            }
            result = sb.toString();
        }
        return result;
    }

    /**
     * The section's absolute start plus the chapter's page minus one. For example, a section
     * starting at 11 with startPage 3 gives 13. Returns 0 when the section is not in sectionMap.
     */
    public int getPageNumber(EpubChapter epubChapter) {
        SectionPages sectionPages = (SectionPages) sectionMap.get(epubChapter.section);
        return sectionPages != null
                ? sectionPages.startPage + epubChapter.startPage - 1
                : 0;
    }

    /**
     * Picks page round(count × percentFromTheEnd) clamped to 1..count; for example, 40 pages at
     * 0.25 gives page 10. A section with no pages yields a copy of firstRange.
     */
    public EpubChapter getScaledRange(int section, float percentFromTheEnd) {
        EpubChapter epubChapter = new EpubChapter();
        int pageCount = getPageCount(section);
        if (pageCount > 0) {
            int r = Math.round((float) pageCount * percentFromTheEnd);
            if (r < 1) {
                r = 1;
            }

            if (r > pageCount) {
                r = pageCount;
            }

            epubChapter.set(section, r, pageCount);
        } else {
            epubChapter.set(firstRange);
        }

        return epubChapter;
    }

    /**
     * Returns an empty string when the section is empty, page is past its count, or the layout
     * size is invalid.
     */
    public synchronized String getPageText(int section, int page) {
        String result = "";

        int count = getPageCount(section);
        if (count > 0 && page <= count) {
            if (EPUBNativeClass.getEpubSectionNum() == section
                    && EPUBNativeClass.getEpubPageSum() > 0) {
                result = readPageString(page);
            } else if (hasValidSize()) {
                parseSection(section);
                result = readPageString(page);
            }
        }

        return result;
    }

    public int getSectionCount() {
        return sectionCount;
    }

    /**
     * Needs initBoundaries to have run, because it reads firstRange and lastRange.
     */
    public int clampSection(int section) {
        if (section < firstRange.section) {
            section = firstRange.section;
        } else if (section > lastRange.section) {
            section = lastRange.section;
        }

        return section;
    }

    public void setLayoutParams(int width, int height, int borderLeftRight, int borderTopBottom) {
        layoutWidth = width;
        layoutHeight = height;
        borderX = borderLeftRight;
        borderY = borderTopBottom;
    }

    /**
     * Looks up line and paragraph spacing for the listed font sizes; any other size keeps the
     * previous spacing. charSpace is fontSize/8+1, so size 24 gives 4. All four values are then
     * scaled by density. The engine receives them only when applyRenderConfig runs.
     */
    public void applySettings(ViewerEpubState epubState) {
        int fontSize = epubState.fontSize;
        switch (fontSize) {
            case 18:
                lineSpace = 10;
                paragraphSpace = 30;
                break;
            case 20:
                lineSpace = 10;
                paragraphSpace = 40;
                break;
            case 22:
                lineSpace = 12;
                paragraphSpace = 40;
                break;
            case 24:
                lineSpace = 14;
                paragraphSpace = 50;
                break;
            case 26:
                lineSpace = 14;
                paragraphSpace = 50;
                break;
            case 28:
                lineSpace = 16;
                paragraphSpace = 60;
                break;
            case 30:
                lineSpace = 20;
                paragraphSpace = 60;
                break;
        }
        this.fontSize = fontSize;
        charSpace = (fontSize / 8) + 1;

        this.fontSize = BitmapRecycler.scale(this.fontSize, epubState.density);
        charSpace = BitmapRecycler.scale(charSpace, epubState.density);
        lineSpace = BitmapRecycler.scale(lineSpace, epubState.density);
        paragraphSpace = BitmapRecycler.scale(paragraphSpace, epubState.density);
    }

    /**
     * When keepSectionCount is set, the count is capped to shiduSectionNum if that is smaller. If
     * shiduSectionNum is not smaller, or keepSectionCount is false, the engine's total is used.
     */
    public void updateSectionCount(boolean keepSectionCount, int shiduSectionNum) {
        if (keepSectionCount && shiduSectionNum < sectionCount) {
            sectionCount = shiduSectionNum;
        } else {
            sectionCount = EPUBNativeClass.getEpubSectionSum();
        }
    }

    // Moves diff pages forward (positive) or backward (negative) from id, clamped to the book boundaries
    private EpubChapter buildRange(EpubChapter id, int diff) {
        EpubChapter ret = new EpubChapter();

        // Forward: id's own section has endPage - startPage pages left. Example: id at section 2
        // page 8 with endPage 10 and diff 5 leaves diff 3; a 4-page section 3 then yields section
        // 3 page 3. Empty sections are skipped, and running past the end leaves lastRange.
        if (diff > 0) {
            ret.set(lastRange);
            for (int i = id.section; i <= lastRange.section; ++i) {
                if (i == id.section) {
                    if (diff > id.endPage - id.startPage) {
                        diff -= id.endPage - id.startPage;
                    } else {
                        ret.set(id.section, id.startPage + diff, id.endPage);
                        break;
                    }
                } else {
                    int count = getPageCount(i);
                    if (count > 0) {
                        if (diff > count) {
                            diff -= count;
                        } else {
                            ret.set(i, diff, count);
                            break;
                        }
                    }
                }
            }
        } else {
            // Backward: id's section has startPage - 1 pages behind it. Example: id at section 5
            // page 3 with diff -4 leaves diff 2; a 6-page section 4 then yields page 6-2+1 = 5.
            diff *= -1;
            ret.set(firstRange);
            for (int i = id.section; i >= firstRange.section; --i) {
                if (i == id.section) {
                    if (diff > id.startPage - 1) {
                        diff -= id.startPage - 1;
                    } else {
                        ret.set(id.section, id.startPage - diff, id.endPage);
                        break;
                    }
                } else {
                    int count = getPageCount(i);
                    if (count > 0) {
                        if (diff > count) {
                            diff -= count;
                        } else {
                            ret.set(i, count - diff + 1, count);
                            break;
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * The section count must be set before the boundaries are found, and the boundaries before the
     * layout, because each step reads the result of the one before.
     */
    public synchronized void reload(boolean keepSectionCount, int shiduSectionNum, EpubChapter id, int direction, ViewerEpubState viewerEpubState) {
        updateSectionCount(keepSectionCount, shiduSectionNum);
        initBoundaries();
        layoutAroundRange(id, direction, viewerEpubState);
    }

    /**
     * rangeA lies direction pages behind id and rangeB direction pages ahead, so direction 1 spans
     * from one page back to one page forward. Returns true only when sectionMap was rebuilt.
     */
    public boolean layoutAroundRange(EpubChapter id, int direction, ViewerEpubState viewerEpubState) {
        EpubChapter rangeA = buildRange(id, direction * -1);
        EpubChapter rangeB = buildRange(id, direction);
        return layoutRange(rangeA, rangeB, viewerEpubState);
    }

    /**
     * If no section has pages, the ranges stay as a default EpubChapter.
     */
    private void initBoundaries() {
        EpubChapter ep;
        if (firstRange == null) {
            ep = new EpubChapter();
            for (int i = 1; i <= sectionCount; ++i) {
                int count = getPageCount(i);
                if (count > 0) {
                    ep.set(i, 1, count);
                    break;
                }
            }

            this.firstRange = ep;
        }

        ep = new EpubChapter();
        for (int i = sectionCount; i > 0; --i) {
            int count = getPageCount(i);
            if (count > 0) {
                ep.set(i, count, count);
                break;
            }
        }

        this.lastRange = ep;
    }

    /**
     * Creates the native document instance and registers the file info before opening. On failure,
     * closeDocument frees the engine state and false is returned.
     */
    public boolean openDocument(String epubFile) {
        EPUBNativeClass.CreateStsEpubDocInstance();
        EPUBNativeClass.setSafetyFileInfo("examplevendor", MyApplication.instance.appInfo.deviceId, "");
        if (EPUBNativeClass.openEpubFile(epubFile)) {
            sectionCount = EPUBNativeClass.getEpubSectionSum();
            return true;
        } else {
            closeDocument();
            return false;
        }
    }

    /**
     * Counts a 1-based offset from firstRange's section using only cached counts. Example: with 10
     * cached pages in the first section, section 2 page 4 gives 14. At the first section with no
     * cached count it returns the pages summed so far, without adding id.startPage.
     */
    public int getOffsetOf(EpubChapter id) {
        int offset = 0;
        int from = firstRange.section;
        while (from < id.section) {
            Integer cACount = (Integer) pageCountCache.get(from);
            if (cACount != null) {
                offset += cACount;
                from++;
            } else {
                return offset;
            }
        }

        offset += id.startPage;

        return offset;
    }

    /**
     * Sends the stored typography, borders and link settings to the engine. It then frees the
     * parsed page and section and clears every cache, because page counts depend on these
     * settings. initBoundaries recomputes the counts for the boundary sections afterwards.
     */
    public synchronized void applyRenderConfig() {
        EPUBNativeClass.setFontFilePath(fontPath);
        EPUBNativeClass.setEpubFontSize(fontSize);
        EPUBNativeClass.setEpubCharSpace(charSpace);
        EPUBNativeClass.setEpubLineSpace(lineSpace);
        EPUBNativeClass.setEpubParagraphSpace(paragraphSpace);
        EPUBNativeClass.setEpubBorder(borderX, borderY);
        EPUBNativeClass.setEpubParseLink(true);
        EPUBNativeClass.setEpubLinkColor(32, 89, 255, 255);

        EPUBNativeClass.freeEpubPage();
        EPUBNativeClass.clearSection();
        pageCountCache.clear();
        sectionMap.clear();
        lastPageNum = 0;
        totalPages = 0;

        initBoundaries();

        // Pre-compute page counts of the first few sections
        int offset = lastRange.section <= 5 ? lastRange.section : 5;
        // The upper bound is exclusive, so at most sections 1 to 4 are precomputed; if
        // lastRange.section is 3, only sections 1 and 2 are.
        for (int i = 1; i < offset; ++i) {
            getPageCount(i);
        }
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public boolean isInRange(int section) {
        return section >= firstRange.section && section <= lastRange.section;
    }

    /**
     * Sends the stored colors as separate RGBA parts, so the setters must be called first.
     */
    public void applyColors() {
        EPUBNativeClass.setEpubFontColor(Color.red(fontColor), Color.green(fontColor), Color.blue(fontColor), Color.alpha(fontColor));
        EPUBNativeClass.setEpubBackColor(Color.red(backColor), Color.green(backColor), Color.blue(backColor), Color.alpha(backColor));
    }

    public void setFontColor(int color) {
        this.fontColor = color;
    }

    /**
     * Compares only section and startPage.
     */
    public boolean isLastRange(EpubChapter id) {
        return id != null
                && id.section == lastRange.section
                && id.startPage == lastRange.startPage;
    }

    public ArrayList getTocList() {
        return EPUBNativeClass.getEpubTocList();
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
    }

    /**
     * Absolute end of the laid-out span; getLastPageNumber instead gives the book's last page, and
     * it is 0 while that section is unmapped.
     */
    public int getLastPageNum() {
        return lastPageNum;
    }

    public int getLastPageNumber() {
        return getPageNumber(lastRange);
    }

    /**
     * Scans the laid-out span for the section whose absolute start..end contains page and converts
     * page to a 1-based page within that section. Returns a default EpubChapter when page is
     * outside the span.
     */
    public EpubChapter getRangeOfPage(int page) {
        EpubChapter epubChapter = new EpubChapter();

        int size = sectionMap.size();
        for (int i = 0; i < size; ++i) {
            SectionPages sectionPages = (SectionPages) sectionMap.valueAt(i);
            if (sectionPages != null
                    && sectionPages.startPage <= page
                    && page <= sectionPages.endPage) {
                epubChapter.set(sectionPages.section, page - sectionPages.startPage + 1, sectionPages.pageCount);
                break;
            }
        }

        return epubChapter;
    }

    /**
     * Sums only the counts cached so far, so the total grows as more sections are computed; the
     * result is also stored in totalPages.
     */
    public int computeTotalPages() {
        int total = 0;

        for (int i = 0; i < pageCountCache.size(); ++i) {
            total += ((Integer)pageCountCache.valueAt(i)).intValue();
        }

        return totalPages = total;
    }

    /**
     * The inverse of getOffsetOf: for example, offset 14 with a 10-page first section gives the
     * next section, page 4. It stops at the first uncached section and returns the default
     * chapter.
     */
    public EpubChapter getRangeAtOffset(int offset) {
        EpubChapter epubChapter = new EpubChapter();

        int accumPage = 0;
        for (int i = firstRange.section; i <= lastRange.section; ++i) {
            Integer cACount = (Integer) pageCountCache.get(i);
            if (cACount != null) {
                int sectionPageCount = cACount;
                if (offset <= accumPage + sectionPageCount) {
                    epubChapter.set(i, offset - accumPage, sectionPageCount);
                    break;
                }

                accumPage += sectionPageCount;
            } else {
                break;
            }
        }

        return epubChapter;
    }

    /**
     * Releases the engine's kept page, its text data and the document.
     */
    public synchronized void closeDocument() {
        EPUBNativeClass.preClearKeepedEpubPage();
        EPUBNativeClass.freeTextInfo();
        EPUBNativeClass.freeEpub();
    }

    /**
     * Returns the whole range of the nearest earlier section with pages. It returns firstRange at
     * or before the first section and lastRange past the last. If no earlier section has pages,
     * the default chapter is returned.
     */
    public EpubChapter getPrevSectionRange(int section) {
        EpubChapter epubChapter = new EpubChapter();

        if (section <= firstRange.section) {
            epubChapter.set(firstRange);
        } else if (lastRange.section >= section) {
            for (int i = section - 1; i > 0; --i) {
                int count = getPageCount(i);
                if (count > 0) {
                    epubChapter.set(i, 1, count);
                    break;
                }
            }
        } else {
            epubChapter.set(lastRange);
        }

        return epubChapter;
    }

    /**
     * Mirrors getPrevSectionRange going forward, searching no further than lastRange's section.
     */
    public EpubChapter getNextSectionRange(int section) {
        EpubChapter epubChapter = new EpubChapter();

        if (section >= lastRange.section) {
            epubChapter.set(lastRange);
        } else if (section >= firstRange.section) {
            for (int i = section + 1, end = lastRange.section; i <= end; ++i) {
                int count = getPageCount(i);
                if (count > 0) {
                    epubChapter.set(i, 1, count);
                    break;
                }
            }
        } else {
            epubChapter.set(firstRange);
        }

        return epubChapter;
    }

    /**
     * Returns a default EpubChapter when the section has no pages.
     */
    public EpubChapter getSectionRange(int section) {
        EpubChapter epubChapter = new EpubChapter();

        int count = getPageCount(section);
        if (count > 0) {
            epubChapter.set(section, 1, count);
        }

        return epubChapter;
    }
}
