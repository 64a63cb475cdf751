/*
 * Touch listener for the more screen's root view that reports every event as consumed, so touches
 * on empty areas stop there instead of reaching the views beneath.
 */
package com.bravano.vvportal.fragment;

import android.view.MotionEvent;
import android.view.View;

class MoreTouchListener implements View.OnTouchListener {

    final MoreFragment fragment;

    MoreTouchListener(final MoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
