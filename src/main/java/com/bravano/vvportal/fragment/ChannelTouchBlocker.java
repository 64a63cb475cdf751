/*
 * Touch listener on the channel fragment's root view; returning true consumes every touch, so
 * touches do not pass to views beneath the fragment.
 */
package com.bravano.vvportal.fragment;

import android.view.MotionEvent;
import android.view.View;

class ChannelTouchBlocker implements View.OnTouchListener {
    final SeriesChannelFragment owner;

    ChannelTouchBlocker(SeriesChannelFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
