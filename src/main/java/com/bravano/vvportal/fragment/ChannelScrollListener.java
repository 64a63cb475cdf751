/*
 * Records the last visible item of the channel list on every scroll into the owner's rvPosition,
 * which handleRecIntent scrolls back to after new data is applied.
 */
package com.bravano.vvportal.fragment;

import android.support.v7.widget.RecyclerView;

class ChannelScrollListener extends RecyclerView.OnScrollListener {
    final SeriesChannelFragment owner;

    ChannelScrollListener(SeriesChannelFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // layoutManager is only assigned in setupRecyclerView, so this check skips the update
        // until the list has been set up.
        if (null != owner.layoutManager) {
            owner.rvPosition = owner.layoutManager.findLastVisibleItemPosition();
        }
    }
}
