package com.bravano.vvportal.viewer.epub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravano.vvportal.TestServer;
import com.bravano.vvportal.viewer.epub.engine.EpubPager;
import com.bravano.vvportal.viewer.epub.model.EpubChapter;
import com.bravano.vvportal.viewer.epub.state.ViewerEpubState;
import com.bravano.vvportal.viewer.epub.util.EpubPageIndexer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The rules the EPUB reader's paging rests on: pager positions of pages (one page, or two-page
 * spreads in landscape with either pairing), and the pager's window of laid-out sections over the
 * server's EPUB book 130 (absolute pages, offsets in the book, growing the window).
 */
@RunWith(RobolectricTestRunner.class)
public class EpubPageIndexingTest {

    private final EpubPager pager = new EpubPager();

    @After
    public void tearDown() {
        pager.closeDocument();
    }

    @Test
    public void pagerPositionsOfPagesInPortraitAndInBothSpreadPairings() {
        // portrait: one page a position, clamped to the window
        assertEquals(0, EpubPageIndexer.pageIndexOf(false, true, 10, 1));
        assertEquals(9, EpubPageIndexer.pageIndexOf(false, true, 10, 12));
        assertEquals(0, EpubPageIndexer.pageIndexOf(false, false, 10, 0));
        assertEquals(4, EpubPageIndexer.pageRangeOf(false, true, 3)[0]);
        // landscape starting on a spread: 1-2, 3-4, ...
        assertArrayEquals(new int[]{1, 2}, EpubPageIndexer.pageRangeOf(true, true, 0));
        assertEquals(1, EpubPageIndexer.pageIndexOf(true, true, 10, 4));
        // landscape with page 1 alone on the right: 0-1, 2-3, ...
        assertArrayEquals(new int[]{0, 1}, EpubPageIndexer.pageRangeOf(true, false, 0));
        assertEquals(2, EpubPageIndexer.pageIndexOf(true, false, 10, 4));
        // every page is shown at the position it maps to
        for (boolean land : new boolean[]{false, true}) {
            for (boolean shifted : new boolean[]{false, true}) {
                for (int page = 1; page <= 9; page++) {
                    int[] shown = EpubPageIndexer.pageRangeOf(land, shifted, EpubPageIndexer.pageIndexOf(land, shifted, 9, page));
                    assertTrue(shown[0] == page || land && shown[1] == page);
                }
            }
        }
    }

    private ViewerEpubState open(int fontSize) {
        ViewerEpubState state = new ViewerEpubState();
        state.epubFilePath = new File(TestServer.dataDir(), "files/files/ebookhub/epub/b130/book.epub").getAbsolutePath();
        state.fontSize = fontSize;
        state.density = 1f;
        assertTrue(pager.openDocument(state.epubFilePath));
        pager.setLayoutParams(320, 470, 16, 24);
        pager.applySettings(state);
        pager.applyRenderConfig();
        return state;
    }

    @Test
    public void theWindowOfSectionsNumbersPagesAcrossTheBookAndGrows() {
        ViewerEpubState state = open(24);
        assertEquals(3, pager.getSectionCount());
        int s1 = pager.getPageCount(1);
        int s2 = pager.getPageCount(2);
        int s3 = pager.getPageCount(3);
        assertTrue(s1 > 1 && s2 > 0 && s3 > 0);

        // opened on section 1, page 1: the window holds the pages around it
        EpubChapter start = pager.getSectionRange(1);
        pager.reload(false, 0, start, 3, state);
        assertEquals(1, pager.getPageNumber(start));
        // the last page of section 1 and the first of section 2 follow one another
        EpubChapter last1 = new EpubChapter();
        last1.set(1, s1, s1);
        pager.layoutAroundRange(last1, 3, state);
        EpubChapter first2 = pager.getRangeOfPage(pager.getPageNumber(last1) + 1);
        assertEquals(2, first2.section);
        assertEquals(1, first2.startPage);
        assertEquals(s2, first2.endPage);

        // offsets count from the book's first page; an offset maps back to its section page
        pager.computeTotalPages();
        for (int s = 1; s <= 3; s++) pager.getPageCount(s);
        assertEquals(s1 + s2 + s3, pager.computeTotalPages());
        EpubChapter p3 = pager.getSectionRange(3);
        assertEquals(s1 + s2 + 1, pager.getOffsetOf(p3));
        EpubChapter back = pager.getRangeAtOffset(s1 + 2);
        assertEquals(2, back.section);
        assertEquals(2, back.startPage);

        // a reading position in a section (its fraction) finds its page and the clamped ends
        assertEquals(1, pager.getScaledRange(1, 0f).startPage);
        assertEquals(s1, pager.getScaledRange(1, 1f).startPage);
        assertEquals(Math.round(s1 * 0.5f), pager.getScaledRange(1, 0.5f).startPage);
    }

    @Test
    public void aBiggerFontGivesMorePagesAndATrialStopsAtItsSections() {
        open(18);
        int small = pager.getPageCount(1);
        ViewerEpubState state = open(30);
        int big = pager.getPageCount(1);
        assertTrue(small + " < " + big, small < big);

        // a trial book keeps only its trial sections
        pager.reload(true, 2, pager.getSectionRange(1), 3, state);
        assertEquals(2, pager.getSectionCount());
        assertEquals(2, pager.getNextSectionRange(2).section);
        assertEquals(0, pager.getPageCount(3));
    }
}
