/*
 * Consumes every touch event on the view it is set on, so the touch stops at that view.
 */
package com.bravano.vvportal.fragment;

import android.view.MotionEvent;
import android.view.View;

class TouchBlocker implements View.OnTouchListener {
    private final BookDetailFragment owner;

    TouchBlocker(BookDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
