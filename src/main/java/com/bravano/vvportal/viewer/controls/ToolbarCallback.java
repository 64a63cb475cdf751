/*
 * Events the viewer toolbar reports to its host: quit, bookmark, buy shown.
 */
package com.bravano.vvportal.viewer.controls;

public interface ToolbarCallback {
    void onQuitClick();

    void onBookmarkClick();

    void onBuyButtonShown();
}
