/*
 * Touch listener on the video fragment's root view that reports every touch as handled, so no
 * touch passes to views underneath.
 */
package com.bravano.vvportal.viewer.controls;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener implements View.OnTouchListener {
    final MultimediaVideoFragment fragment;

    ConsumeTouchListener(MultimediaVideoFragment multimediaVideoFragment) {
        fragment = multimediaVideoFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
