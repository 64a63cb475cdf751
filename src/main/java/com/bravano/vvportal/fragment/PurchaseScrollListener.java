/*
 * Keeps PersonalPurchaseFragment's rvPosition at the last visible item while the grid scrolls, so
 * handleDataIntent can scroll back there; it does nothing before a layout manager exists.
 */
package com.bravano.vvportal.fragment;

import android.support.v7.widget.RecyclerView;

class PurchaseScrollListener extends RecyclerView.OnScrollListener {
    final PersonalPurchaseFragment fragment;

    PurchaseScrollListener(PersonalPurchaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        if (fragment.layoutManager != null) {
            fragment.rvPosition = fragment.layoutManager.findLastVisibleItemPosition();
        }
    }
}
