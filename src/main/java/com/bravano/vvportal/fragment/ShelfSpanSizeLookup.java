/*
 * Gives the grid the span of each position: with 4 columns, a position whose view type is 0 spans
 * all 4 and each book spans 1, so a row holds 4 books.
 */
package com.bravano.vvportal.fragment;

class ShelfSpanSizeLookup extends android.support.v7.widget.GridLayoutManager.SpanSizeLookup {
    final BookshelfFragment fragment;

    ShelfSpanSizeLookup(BookshelfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getSpanSize(int position) {
        // the header row spans the whole grid
        return (fragment.adapter.getItemViewType(position) == 0) ? fragment.columnCount : 1;
    }
}
