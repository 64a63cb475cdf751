package com.bravano.vvportal.fragment;

import android.view.MotionEvent;
import android.view.View;

// Consumes every touch so it does not reach the views underneath.
class AboutUsTouchListener implements View.OnTouchListener {
    final AboutUsFragment fragment;

    AboutUsTouchListener(AboutUsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
