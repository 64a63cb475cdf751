/*
 * Receives the chapter number of a tapped table-of-contents row.
 */
package com.bravano.vvportal.viewer.epub.menu;

public interface PageSelectListener {
	void onItemSelected(int page);
}
