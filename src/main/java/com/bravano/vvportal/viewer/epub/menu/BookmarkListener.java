/*
 * Receives the section and fractional progress of a tapped bookmark row.
 */
package com.bravano.vvportal.viewer.epub.menu;

public interface BookmarkListener {
	void onBookmarkSelected(int s, float p);
}
