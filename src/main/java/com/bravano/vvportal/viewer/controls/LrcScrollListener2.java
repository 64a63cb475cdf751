/*
 * Pauses lyric auto-scrolling while the user drags the list. A drag sets userScrolling and cancels
 * pending runnables posted with this listener as token. Any other scroll state posts an
 * LrcScrollRunnable two seconds later that lifts the pause.
 */
package com.bravano.vvportal.viewer.controls;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;

class LrcScrollListener2 extends RecyclerView.OnScrollListener {
    final MultimediaLrcFragment fragment;

    LrcScrollListener2(MultimediaLrcFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            fragment.userScrolling = true;
            fragment.handler.removeCallbacksAndMessages(this);
        } else {
            fragment.handler.postAtTime(new LrcScrollRunnable(this, newState), this,
                    SystemClock.uptimeMillis() + 2000L);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    }
}
