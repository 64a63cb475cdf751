/*
 * Calls loadMore when a scroll state change finds the last grid item visible, the finger last
 * moved upward, more pages remain and no load is running.
 */
package com.bravano.vvportal.fragment;

import android.support.v7.widget.RecyclerView;

class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    final CategoryFragment fragment;

    LoadMoreScrollListener(CategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (fragment.bookLayoutManager.findLastVisibleItemPosition() == (fragment.bookLayoutManager.getItemCount() - 1) && fragment.scrollingDown && !fragment.noMoreData && !fragment.loadingMore)
            fragment.loadMore();
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }
}
