/*
 * Callback receiving the page number stored in a tapped bookmark row.
 */
package com.bravano.vvportal.viewer.pdf.menu;

public interface BookmarkClickListener {
    void onBookmarkClick(int page);
}
