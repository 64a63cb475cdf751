/*
 * Records the finger's last y position and the direction of its latest move for
 * LoadMoreScrollListener.
 */
package com.bravano.vvportal.fragment;

import android.view.MotionEvent;
import android.view.View;

// tracks whether the finger moves upwards, i.e. the list is scrolled towards its end
class ScrollTouchListener implements View.OnTouchListener {
    final CategoryFragment fragment;

    ScrollTouchListener(CategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                fragment.lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentY = event.getY();
                // A falling y means the finger moved up, e.g. 300 to 280 gives -20, so
                // scrollingDown becomes true.
                fragment.scrollingDown = (currentY - fragment.lastTouchY) < 0;
                fragment.lastTouchY = currentY;
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel resets the start point; the next move compares against 0.
                fragment.lastTouchY = 0;
                break;
        }
        // Returning false lets the RecyclerView handle the same event and scroll.
        return false;
    }
}
