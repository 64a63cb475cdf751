/*
 * Root-view touch handler that consumes every event, so touches stop at this fragment instead of
 * reaching views underneath.
 */
package com.bravano.vvportal.fragment;

import android.view.MotionEvent;
import android.view.View;

class WebUrlTouchListener implements View.OnTouchListener {
    private final WebUrlFragment fragment;

    WebUrlTouchListener(WebUrlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
