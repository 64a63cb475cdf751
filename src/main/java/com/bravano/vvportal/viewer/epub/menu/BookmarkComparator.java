/*
 * Orders bookmarks by ascending addTime so older ones come first; BookmarkAdapter uses it to sort
 * its list in place.
 */
package com.bravano.vvportal.viewer.epub.menu;

import com.bravano.vvportal.viewer.epub.model.BookmarkItem;

import java.util.Comparator;

class BookmarkComparator implements Comparator {

    final BookmarkAdapter adapter;
    final BookmarkListFragment fragment;

    BookmarkComparator(BookmarkAdapter adapter, BookmarkListFragment fragment) {
        this.adapter = adapter;
        this.fragment = fragment;
    }

    /**
     * Negative when i1 was added earlier; add times 100 and 160 give -60.
     */
    public int compareByTime(BookmarkItem i1, BookmarkItem i2) {
        return i1.addTime - i2.addTime;
    }

    @Override
    public int compare(Object i1, Object i2) {
        return compareByTime((BookmarkItem) i1, (BookmarkItem) i2);
    }
}
