package com.bravano.vvportal.activity;

/**
 * The primary page of BookSetActivity, told when the head of the page is to be drawn again.
 */
public interface BookSetPageCallback {
    /** The page is shown again (BookSetActivity.refreshPage). */
    void onBackToTop();

    /** The book set of the page changed (BookSetActivity.updatePage). */
    void onReturnToTop();
}
