/*
 * Computes every pixel size the store pages use from the display metrics and two flags, and stores
 * each in a public final field. The constructor reads the short and long sides of the screen, not
 * the current width and height, so the portrait and landscape sizes are both ready however the
 * device is held. Every value derives from a few dp constants through dp, scaled and columnWidth:
 * covers come from column widths, cards and compact covers from covers, and banners from the page
 * width less its padding.
 */
package com.bravano.vvportal.screen;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Pixel sizes of the store pages (banners, covers, cards, spacing), worked out once from the
 * screen: its density, its short side (portrait width) and long side (landscape width). A pad
 * gets larger covers and wider spacing; the small set (small = true) scales covers to three
 * quarters. Book covers are 3:4, banners about 5:2.
 */
public class DisplaySettings {

    // screen
    public final int screenWidthPortrait;
    /**
     * The long side of the screen, so it holds the landscape width even while the device is in
     * portrait.
     */
    public final int screenWidthLandscape;

    // page padding and spacing
    public final int phoneItemSpacing;
    public final int padItemSpacing;
    public final int phoneHorizontalPadding;
    public final int padHorizontalPadding;
    public final int verticalPadding;
    /**
     * Columns of the category grid: 4 on a pad, 3 on a phone; categoryImageWidth is the width of
     * one such column.
     */
    public final int gridSpanCount;
    public final int gridRightMargin;
    public final int tabletPadding;
    public final int largePadding;
    public final int listItemSpacing;
    public final int microItemSpacing;

    // book list cards
    public final int coverWidth;
    public final int coverHeight;
    public final int cardWidth;
    public final int cardHeight;
    public final int wideCoverWidth;
    public final int wideCoverHeight;
    public final int wideCardWidth;
    public final int wideCardHeight;
    /**
     * Two thirds of the normal and wide cover widths, each with a 3:4 height.
     */
    public final int compactNarrowCoverWidth;
    public final int compactNarrowCoverHeight;
    public final int compactWideCoverWidth;
    public final int compactWideCoverHeight;
    public final int cardPaddingX;
    public final int cardPaddingY;
    public final int narrowTextBottom;
    public final int wideTextBottom;
    public final int narrowIntroMargin;
    public final int wideIntroMargin;
    public final int narrowNameMargin;
    public final int wideNameMargin;

    // big cover pager
    public final int bigCoverHeight;
    public final int coverBottomMargin;

    // banners
    public final int bannerHeight;
    public final int firstBannerHeight;
    public final int wideBannerHeight;
    public final int wideFirstBannerHeight;
    public final int bannerPadding;
    public final int bannerHeightPortrait;
    public final int bannerHeightLandscape;
    public final int bannerPaddingPortrait;
    public final int bannerPaddingLandscape;
    public final int indicatorTopMarginPortrait;
    public final int indicatorTopMarginLandscape;
    public final int pageMarginPortrait;
    public final int pageMarginLandscape;
    public final int normalBannerWidthPortrait;
    public final int normalBannerHeightPortrait;
    public final int normalBannerWidthLandscape;
    public final int normalBannerHeightLandscape;

    // banner lists (left and right halves)
    public final int leftItemCount;
    public final int rightItemCount;
    public final int halfLeftItemCount;
    public final int halfRightItemCount;
    public final int halfLeftPadding;
    public final int halfRightPadding;
    public final int halfLeftEndMargin;
    public final int halfRightEndMargin;

    // slider, recommendation and category tiles
    public final int sliderCoverWidth;
    public final int sliderCoverHeight;
    public final int sliderCardWidth;
    public final int sliderCardHeight;
    public final int recLeftCoverWidth;
    public final int recLeftCoverHeight;
    public final int recRightCoverWidth;
    public final int recRightCoverHeight;
    public final int categoryImageWidth;
    public final int categoryImageHeight;

    // news rows
    public final int coverWidthDefault;
    public final int coverHeightDefault;
    public final int coverWidthType1;
    public final int coverHeightType1;
    public final int bannerMarginBottom;
    public final int expandMarginBottom;
    public final int textIndent;

    // book packages
    public final int packageContentWidth;
    public final int packageContentHeight;
    public final int packageContentMargin;
    public final int packageBookWidth;
    public final int packageBookHeight;
    public final int packageBookMargin;
    public final int packageBookSpacing;
    public final int packageCoverWidth;
    public final int packageCoverHeight;

    private final float density;

    public DisplaySettings(Resources resources, boolean isPad, boolean small) {
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Must come first: every dp call below multiplies by density, which reads as 0 until this
        // assignment.
        density = dm.density;
        // min and max ignore the orientation at construction, so a 1920x1080 screen held in
        // landscape still gives 1080 and 1920.
        screenWidthPortrait = Math.min(dm.widthPixels, dm.heightPixels);
        screenWidthLandscape = Math.max(dm.widthPixels, dm.heightPixels);
        // Applied to coverWidth, wideCoverWidth and bigCoverHeight, and so to every size derived
        // from them; banners, category images and spacing are unscaled.
        float coverScale = small ? 0.75f : 1f;

        phoneItemSpacing = dp(8);
        padItemSpacing = dp(12);
        phoneHorizontalPadding = dp(12);
        padHorizontalPadding = dp(24);
        int itemSpacing = isPad ? padItemSpacing : phoneItemSpacing;
        int horizontalPadding = isPad ? padHorizontalPadding : phoneHorizontalPadding;
        verticalPadding = dp(10);
        gridSpanCount = isPad ? 4 : 3;
        gridRightMargin = dp(4);
        tabletPadding = dp(24);
        largePadding = dp(16);
        listItemSpacing = itemSpacing;
        microItemSpacing = itemSpacing;

        // Book covers: the portrait width holds 3 covers on a phone and 5 on a pad, the landscape
        // width one more; compact cards are two thirds of that.
        int columns = isPad ? 5 : 3;
        // On a 1080x1920 phone at density 3 the padding is 36 and the gap 24, so (1080 - 72 - 48)
        // / 3 = 320 px, or 240 with small; the landscape line gives (1920 - 72 - 72) / 4 = 444.
        coverWidth = scaled(columnWidth(screenWidthPortrait, columns, horizontalPadding, itemSpacing), coverScale);
        // Multiplying before dividing keeps the fraction: 320 * 4 / 3 = 426, where 320 / 3 * 4
        // would give 424.
        coverHeight = coverWidth * 4 / 3;
        wideCoverWidth = scaled(columnWidth(screenWidthLandscape, columns + 1, horizontalPadding, itemSpacing), coverScale);
        wideCoverHeight = wideCoverWidth * 4 / 3;
        cardPaddingX = dp(4);
        cardPaddingY = dp(4);
        int textHeight = dp(44);
        cardWidth = coverWidth;
        // A card is its cover plus a fixed 44 dp text strip, so only the cover part grows with the
        // screen.
        cardHeight = coverHeight + textHeight;
        wideCardWidth = wideCoverWidth;
        wideCardHeight = wideCoverHeight + textHeight;
        compactNarrowCoverWidth = coverWidth * 2 / 3;
        compactNarrowCoverHeight = compactNarrowCoverWidth * 4 / 3;
        compactWideCoverWidth = wideCoverWidth * 2 / 3;
        compactWideCoverHeight = compactWideCoverWidth * 4 / 3;
        narrowTextBottom = dp(6);
        wideTextBottom = dp(8);
        narrowIntroMargin = dp(2);
        wideIntroMargin = dp(4);
        narrowNameMargin = dp(4);
        wideNameMargin = dp(6);

        // Two thirds of the short side, e.g. 720 px on a 1080 px wide phone, or 540 with small.
        bigCoverHeight = scaled(screenWidthPortrait * 2 / 3, coverScale);
        coverBottomMargin = dp(12);

        // Banners span the page width less its padding, at 5:2; the first banner of a page is
        // taller (2:1).
        int portraitBannerWidth = screenWidthPortrait - horizontalPadding * 2;
        int landscapeBannerWidth = screenWidthLandscape - horizontalPadding * 2;
        bannerPadding = horizontalPadding;
        // On the example phone the portrait banner is 1008 px wide, so 403 px tall and 504 for the
        // first banner; the landscape banner is 1848 px wide, giving 528 (7:2) and 616 (3:1).
        bannerHeight = portraitBannerWidth * 2 / 5;
        firstBannerHeight = portraitBannerWidth / 2;
        wideBannerHeight = landscapeBannerWidth * 2 / 7;
        wideFirstBannerHeight = landscapeBannerWidth / 3;
        bannerHeightPortrait = bannerHeight;
        bannerHeightLandscape = wideBannerHeight;
        bannerPaddingPortrait = horizontalPadding;
        bannerPaddingLandscape = horizontalPadding * 2;
        // A top margin 16 dp short of the banner height, e.g. 403 - 48 = 355 px on the example
        // phone.
        indicatorTopMarginPortrait = bannerHeightPortrait - dp(16);
        indicatorTopMarginLandscape = bannerHeightLandscape - dp(16);
        pageMarginPortrait = itemSpacing;
        pageMarginLandscape = itemSpacing * 2;
        normalBannerWidthPortrait = portraitBannerWidth;
        normalBannerHeightPortrait = bannerHeight;
        // In landscape a normal banner takes half the padded width, 924 px on the example phone,
        // and keeps 5:2, 369 px.
        normalBannerWidthLandscape = landscapeBannerWidth / 2;
        normalBannerHeightLandscape = normalBannerWidthLandscape * 2 / 5;

        // Books per row of the paged book lists: big covers, small covers, list rows.
        leftItemCount = isPad ? 4 : 3;
        rightItemCount = isPad ? 5 : 4;
        halfLeftItemCount = 1;
        halfRightItemCount = isPad ? 3 : 2;
        halfLeftPadding = horizontalPadding;
        halfRightPadding = horizontalPadding / 2;
        halfLeftEndMargin = itemSpacing / 2;
        halfRightEndMargin = horizontalPadding;

        sliderCoverWidth = coverWidth;
        sliderCoverHeight = coverHeight;
        sliderCardWidth = coverWidth + cardPaddingX * 2;
        sliderCardHeight = coverHeight + textHeight;
        recLeftCoverWidth = coverWidth;
        recLeftCoverHeight = coverHeight;
        recRightCoverWidth = compactNarrowCoverWidth;
        recRightCoverHeight = compactNarrowCoverHeight;
        // Uses the unscaled column width with gridSpanCount columns, so on a phone it matches the
        // unscaled coverWidth (320 px in the example), while on a pad it is wider, 4 columns
        // against 5.
        categoryImageWidth = columnWidth(screenWidthPortrait, gridSpanCount, horizontalPadding, itemSpacing);
        // A 4:3 landscape tile, 240 px tall for a 320 px wide image.
        categoryImageHeight = categoryImageWidth * 3 / 4;

        coverWidthDefault = dp(isPad ? 160 : 110);
        coverHeightDefault = coverWidthDefault * 3 / 4;
        coverWidthType1 = portraitBannerWidth;
        coverHeightType1 = portraitBannerWidth * 2 / 5;
        bannerMarginBottom = dp(8);
        expandMarginBottom = dp(8);
        textIndent = dp(12);

        packageContentWidth = portraitBannerWidth;
        // A page of a book package: two rows of book covers (packageBookHeight) with their names.
        packageContentHeight = 2 * (coverWidth + dp(24) + itemSpacing);
        packageContentMargin = horizontalPadding;
        // Three quarters of coverWidth, 240 px in the example; the next line brings it back to
        // 3:4, 320 px.
        packageBookWidth = coverWidth * 3 / 4;
        packageBookHeight = packageBookWidth * 4 / 3;
        packageBookMargin = dp(12);
        packageBookSpacing = itemSpacing;
        packageCoverWidth = portraitBannerWidth;
        packageCoverHeight = portraitBannerWidth / 2;
    }

    private int dp(float value) {
        // Rounds to the nearest pixel, so dp(8) at density 1.5 gives 12 and dp(1) at 0.75 gives 1,
        // never 0.
        return Math.round(value * density);
    }

    private static int scaled(int value, float scale) {
        // Rounds rather than truncates: 213 * 0.75 = 159.75 becomes 160.
        return Math.round(value * scale);
    }

    /** Width of one of columns equal columns across width, less the padding and the gaps. */
    private static int columnWidth(int width, int columns, int padding, int spacing) {
        // Integer division drops the remainder, so a few pixels of the row may be left over; max
        // keeps the result at 0 rather than negative when padding and gaps exceed the width, e.g.
        // width 100, padding 36, gap 24 and 3 columns give (100 - 72 - 48) / 3, which is clamped
        // to 0.
        return Math.max(0, (width - padding * 2 - spacing * (columns - 1)) / columns);
    }
}
