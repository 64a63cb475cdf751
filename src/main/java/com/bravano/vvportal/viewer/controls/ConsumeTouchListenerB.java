/*
 * Set on the fullscreen footer; it consumes every touch, so touches landing on that bar stop there
 * instead of reaching views below.
 */
package com.bravano.vvportal.viewer.controls;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListenerB implements View.OnTouchListener {
    final MultimediaVideoFragment fragment;

    ConsumeTouchListenerB(MultimediaVideoFragment multimediaVideoFragment) {
        fragment = multimediaVideoFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
