/*
 * Orders boxed page numbers ascending by subtraction; comparing 3 with 7 gives −4, so 3 sorts
 * first.
 */
package com.bravano.vvportal.viewer.pdf.menu;

import java.util.Comparator;

class PageIndexComparator implements Comparator {
    final BookmarkAdapter adapter;
    final BookmarkFragment fragment;

    PageIndexComparator(BookmarkAdapter adapter, BookmarkFragment fragment) {
        this.adapter = adapter;
        this.fragment = fragment;
    }

    public int compareIndices(Integer indexA, Integer indexB) {
        return indexA.intValue() - indexB.intValue();
    }

    @Override
    public int compare(Object o1, Object o2) {
        // The raw Comparator casts both arguments, so any non-Integer element throws
        // ClassCastException.
        return compareIndices((Integer) o1, (Integer) o2);
    }
}
