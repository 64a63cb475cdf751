/*
 * Set on the portrait footer; it consumes every touch, so touches landing on that bar stop there
 * instead of reaching views below.
 */
package com.bravano.vvportal.viewer.controls;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListenerC implements View.OnTouchListener {
    final MultimediaVideoFragment fragment;

    ConsumeTouchListenerC(MultimediaVideoFragment multimediaVideoFragment) {
        fragment = multimediaVideoFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
