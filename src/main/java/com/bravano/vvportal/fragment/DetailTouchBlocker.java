/*
 * Listener on the detail fragment's root view that consumes every touch by returning true, so
 * touches do not reach views behind it.
 */
package com.bravano.vvportal.fragment;

import android.view.MotionEvent;
import android.view.View;

class DetailTouchBlocker implements View.OnTouchListener {
    final SeriesDetailFragment owner;

    DetailTouchBlocker(SeriesDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
