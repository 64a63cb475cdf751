package com.bravano.vvportal.fragment;

import android.view.MotionEvent;
import android.view.View;

// Swallows every touch so it does not fall through to views underneath.
class MoreTouchConsumer implements View.OnTouchListener {

    final BookDetailMoreFragment fragment;

    MoreTouchConsumer(BookDetailMoreFragment fragment)
    {
        this.fragment = fragment;
    }

    /**
     * Returning true reports every event as handled, so it goes no further.
     */
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
