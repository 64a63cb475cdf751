package com.bravano.vvportal.fragment;

import android.support.v7.widget.RecyclerView;

// Remembers the first visible position so the list can be restored later.
class DiscoverScrollListener extends RecyclerView.OnScrollListener {

    final DiscoverFragment fragment;

    DiscoverScrollListener(DiscoverFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // layoutManager is set in setupLayoutManager; until then the stored position is left
        // unchanged.
        if (null != fragment.layoutManager) {
            fragment.rvPosition = fragment.layoutManager.findLastVisibleItemPosition();
        }
    }
}
