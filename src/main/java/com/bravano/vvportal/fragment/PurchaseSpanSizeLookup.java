/*
 * Makes view type 0 rows span the full width and every other item one column. With spanCount 2 on
 * a landscape tablet, a type 0 row fills the row and other items sit two per row; with spanCount
 * 1, every row is full width.
 */
package com.bravano.vvportal.fragment;

import android.support.v7.widget.GridLayoutManager;

class PurchaseSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    final PersonalPurchaseFragment fragment;

    PurchaseSpanSizeLookup(PersonalPurchaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getSpanSize(int position) {
        return fragment.adapter.getItemViewType(position) == 0 ? fragment.spanCount : 1;
    }
}
