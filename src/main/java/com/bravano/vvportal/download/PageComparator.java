/*
 * Orders FileInfo objects by row and then by column, which gives row-major order when sorting.
 */
package com.bravano.vvportal.download;

import com.bravano.vvportal.viewer.pdf.download.FileInfo;

import java.util.Comparator;

class PageComparator implements Comparator {
    final PageManager owner;

    PageComparator(PageManager owner) {
        this.owner = owner;
    }

    public int compareByPosition(FileInfo first, FileInfo second) {
        // The sign of the difference decides the order. For example, rows 2 and 5 give -3, so the
        // first item sorts earlier; equal rows fall through to the column difference.
        return first.row != second.row ? first.row - second.row : first.column - second.column;
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        return compareByPosition((FileInfo)obj1, (FileInfo)obj2);
    }
}
