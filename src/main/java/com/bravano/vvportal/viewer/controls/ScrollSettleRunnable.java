/*
 * Run from the lyric fragment's handler after a 2000 ms pause: it hands scrolling back to the
 * fragment and, only when posted for the settling state, jumps to curIndex.
 */
package com.bravano.vvportal.viewer.controls;

import android.support.v7.widget.RecyclerView;

class ScrollSettleRunnable implements Runnable {

    final LrcScrollListener listener;
    final int scrollState;

    ScrollSettleRunnable(LrcScrollListener listener, int scrollState) {
        this.listener = listener;
        this.scrollState = scrollState;
    }

    @Override
    public void run() {
        listener.lrcFragment.userScrolling = false;
        if (scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
            listener.lrcFragment.lrcView.scrollToPosition(listener.lrcFragment.curIndex);
        }
    }
}
