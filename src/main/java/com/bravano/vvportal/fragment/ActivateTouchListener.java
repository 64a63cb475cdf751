/*
 * Root-view touch handler that consumes every event, so touches stop at this fragment instead of
 * reaching views underneath.
 */
package com.bravano.vvportal.fragment;

import android.view.MotionEvent;
import android.view.View;

class ActivateTouchListener implements View.OnTouchListener {
    private final ActivateFragment fragment;

    ActivateTouchListener(ActivateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
