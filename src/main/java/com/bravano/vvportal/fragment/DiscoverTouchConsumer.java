package com.bravano.vvportal.fragment;

import android.view.MotionEvent;
import android.view.View;

// Swallows every touch so it does not fall through to views underneath.
class DiscoverTouchConsumer implements View.OnTouchListener {

    final DiscoverFragment fragment;

    DiscoverTouchConsumer(DiscoverFragment fragment)
    {
        this.fragment = fragment;
    }

    /**
     * Returning true marks every event as handled, so none reaches the views underneath.
     */
    public boolean onTouch(View v, MotionEvent event){
        return true;
    }
}
