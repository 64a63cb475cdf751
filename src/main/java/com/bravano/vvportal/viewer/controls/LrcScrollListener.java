package com.bravano.vvportal.viewer.controls;

import android.support.v7.widget.RecyclerView;

/**
 * A drag sets userScrolling at once. Any other scroll state hands control back after 2000 ms
 * through ScrollSettleRunnable.
 */
class LrcScrollListener extends RecyclerView.OnScrollListener {

    final AudioLrcFragment lrcFragment;

    LrcScrollListener(AudioLrcFragment fragment) {
        lrcFragment = fragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            lrcFragment.userScrolling = true;
        } else {
            // give control back to auto-scrolling after a short pause
            lrcFragment.handler.postDelayed(new ScrollSettleRunnable(this, newState), 2000L);
        }
    }
}
