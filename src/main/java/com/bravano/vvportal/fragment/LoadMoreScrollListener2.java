/*
 * Scroll listener for the more-books list. When the scroll state changes at the end of the list,
 * it calls retryLoad.
 */
package com.bravano.vvportal.fragment;

import android.support.v7.widget.RecyclerView;

class LoadMoreScrollListener2 extends RecyclerView.OnScrollListener {
    final MoreFragment fragment;

    LoadMoreScrollListener2(MoreFragment moreFragment) {
        this.fragment = moreFragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // load the next page once the last item is reached while scrolling up
        if (this.fragment.layoutManager.findLastVisibleItemPosition() == this.fragment.layoutManager.getItemCount() - 1 && this.fragment.pendingRefresh && !this.fragment.noMore && !this.fragment.loading) {
            this.fragment.retryLoad();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }
}
