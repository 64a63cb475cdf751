/*
 * Pins how PageMath maps 1-based page numbers to 0-based pager positions and back. It covers
 * portrait, single-page mode, landscape two-page spreads in both pairings, trial limits, and
 * fitting a page inside the screen. The calls take the landscape flag, the single-page flag, the
 * spread layout and the readable page count, then a page or a position.
 */
package com.bravano.vvportal.viewer.pdf.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageMathTest {

    @Test
    public void portraitAndSinglePageModeShowOnePagePerPosition() {
        assertEquals(0, PageMath.pageToPosition(false, false, 0, 5, 1));
        assertEquals(4, PageMath.pageToPosition(false, false, 0, 5, 5));
        assertEquals(2, PageMath.pageToPosition(true, true, 0, 5, 3));
        // In single-page mode, position 2 shows only page 3, and 0 fills the empty second slot.
        assertArrayEquals(new int[]{3, 0}, PageMath.positionToPages(true, true, 0, 2));
    }

    @Test
    public void landscapeSpreadsPairPagesOrKeepTheCoverAlone() {
        // pages pair 1-2, 3-4, 5-6
        assertEquals(1, PageMath.pageToPosition(true, false, 0, 6, 4));
        // With pages paired 1-2 and 3-4, position 1 shows pages 3 and 4, which is why page 4
        // mapped to position 1.
        assertArrayEquals(new int[]{3, 4}, PageMath.positionToPages(true, false, 0, 1));
        // layout 1: page 1 alone on the right, then 2-3, 4-5
        assertEquals(0, PageMath.pageToPosition(true, false, 1, 6, 1));
        assertEquals(1, PageMath.pageToPosition(true, false, 1, 6, 3));
        // Position 0 has an empty left side, shown as 0, with page 1 on the right.
        assertArrayEquals(new int[]{0, 1}, PageMath.positionToPages(true, false, 1, 0));
        // Position 2 holds pages 4 and 5 because page 1 used position 0 alone and pages 2 and 3
        // used position 1.
        assertArrayEquals(new int[]{4, 5}, PageMath.positionToPages(true, false, 1, 2));
        // a spread's side beyond the readable pages stays empty
        assertArrayEquals(new int[]{5, 0}, PageMath.getDisplayPages(true, false, 0, 5, 5, false));
    }

    @Test
    public void onlyTheReadablePagesOfATrialCanBeReached() {
        // a 2-page trial of a 5-page book: the pager ends at page 2, further pages are out
        assertEquals(1, PageMath.pageToPosition(false, false, 0, 2, 5));
        assertTrue(PageMath.isPageInRange(false, false, 0, 2, 2));
        assertFalse(PageMath.isPageInRange(false, false, 0, 2, 3));
        assertFalse(PageMath.isPageReadable(false, false, 0, 2, 0, true));
        // reopening past the trial shows its last readable page
        assertArrayEquals(new int[]{2, 0}, PageMath.getDisplayPages(false, false, 0, 2, 4, false));
    }

    @Test
    public void layoutKeepsThePageShapeInsideTheScreen() {
        // A 420x595 page on a 1080x1920 screen is limited by width. The scale is 1080/420, so the
        // height is 1530 and the top is (1920 - 1530) / 2 = 195. The box reads left, top, width,
        // height.
        float[] box = PageMath.fit(420, 595, 1080, 1920);
        assertEquals(1080f, box[2], 0.5f);
        assertEquals(1080f * 595 / 420, box[3], 0.5f);
        assertEquals((1920 - box[3]) / 2, box[1], 0.5f);
        // An 840x595 page on a 1920x1080 screen is limited by height. The width is 840 * 1080 /
        // 595 ≈ 1524.7, so the left edge is about 197.6.
        float[] wide = PageMath.fit(840, 595, 1920, 1080);
        assertEquals(1080f, wide[3], 0.5f);
        assertEquals((1920 - wide[2]) / 2, wide[0], 0.5f);
    }
}
