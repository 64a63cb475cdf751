package com.bravano.vvportal.viewer.controls;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;

/**
 * A drag sets userScrolling at once and drops any pending hand-back. Any other scroll state hands
 * control back after 2000 ms through ScrollSettleRunnable.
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
            lrcFragment.handler.removeCallbacksAndMessages(this);
        } else {
            // give control back to auto-scrolling after a short pause
            lrcFragment.handler.postAtTime(new ScrollSettleRunnable(this, newState), this,
                    SystemClock.uptimeMillis() + 2000L);
        }
    }
}
