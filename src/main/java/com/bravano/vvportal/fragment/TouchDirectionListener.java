/*
 * Tracks which way the finger moves vertically over the more-books list and stores it in
 * pendingRefresh, which LoadMoreScrollListener2 reads. It returns false, so the list still handles
 * every touch.
 */
package com.bravano.vvportal.fragment;

import android.view.MotionEvent;
import android.view.View;

class TouchDirectionListener implements View.OnTouchListener {
    final MoreFragment fragment;

    TouchDirectionListener(MoreFragment moreFragment) {
        this.fragment = moreFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN /*0*/:
                this.fragment.lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE /*2*/:
                float curY = event.getY();
                MoreFragment moreFragment = this.fragment;
                // true while the finger moves upwards
                boolean movingUp = curY - this.fragment.lastY < 0.0f;
                moreFragment.pendingRefresh = movingUp;
                // lastY is updated on every move, so direction is judged step by step: a move from
                // y 500 to 480 gives -20 and sets pendingRefresh to true.
                this.fragment.lastY = curY;
                break;
            case MotionEvent.ACTION_CANCEL /*3*/:
                this.fragment.lastY = 0.0f;
                break;
        }
        return false;
    }
}
