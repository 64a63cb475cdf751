/*
 * Gives items of view type 0 a full grid row and every other item one cell. With spanCount 3 on a
 * landscape pad, a type-0 item spans 3 cells while the others sit three per row.
 */
package com.bravano.vvportal.fragment;

import android.support.v7.widget.GridLayoutManager;

class DetailGridSpanLookup extends GridLayoutManager.SpanSizeLookup {
    final SeriesDetailFragment owner;

    DetailGridSpanLookup(SeriesDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public int getSpanSize(int position) {
        return owner.adapter.getItemViewType(position) == 0 ? owner.spanCount : 1;
    }
}
