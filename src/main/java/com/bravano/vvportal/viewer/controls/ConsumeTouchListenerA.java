/*
 * Set on the landscape header; it consumes every touch, so touches landing on that bar stop there
 * instead of reaching views below.
 */
package com.bravano.vvportal.viewer.controls;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListenerA implements View.OnTouchListener {
    final MultimediaVideoFragment fragment;

    ConsumeTouchListenerA(MultimediaVideoFragment multimediaVideoFragment) {
        fragment = multimediaVideoFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
