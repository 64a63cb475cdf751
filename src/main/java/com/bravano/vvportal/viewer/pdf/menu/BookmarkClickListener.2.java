package com.bravano.vvportal.viewer.pdf.menu;

/**
 * Receives the page of a tapped menu entry. Entries past the preview limit never reach it.
 */
public interface BookmarkClickListener {

    void onBookmarkClick(int pageNo);
}
