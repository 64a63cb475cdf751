package com.bravano.vvportal.fragment;

import android.view.MotionEvent;
import android.view.View;

// swallows every touch so it does not reach views underneath
class ConsumeTouchListener implements View.OnTouchListener {
    final CategoryFragment fragment;

    ConsumeTouchListener(CategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true claims the whole gesture from ACTION_DOWN on, so no later events pass on.
        return true;
    }
}
