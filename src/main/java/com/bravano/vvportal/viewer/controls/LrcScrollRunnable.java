/*
 * Runs two seconds after a scroll leaves dragging: it clears userScrolling and, only when the
 * recorded state was SETTLING, jumps the list back to the current lyric index.
 */
package com.bravano.vvportal.viewer.controls;

import android.support.v7.widget.RecyclerView;

class LrcScrollRunnable implements Runnable {
    final int newState;
    final LrcScrollListener2 listener;

    LrcScrollRunnable(LrcScrollListener2 listener, int newState) {
        this.listener = listener;
        this.newState = newState;
    }

    @Override
    public void run() {
        listener.fragment.userScrolling = false;
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            listener.fragment.lrcList.scrollToPosition(listener.fragment.currentIndex);
        }
    }
}
