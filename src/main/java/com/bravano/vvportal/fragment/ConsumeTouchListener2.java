/*
 * Touch listener that returns true for every event. The view it is attached to consumes all
 * touches, so the touches never reach that view's own touch handling.
 */
package com.bravano.vvportal.fragment;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener2 implements View.OnTouchListener {
    final PersonalFragment fragment;

    ConsumeTouchListener2(PersonalFragment personalFragment) {
        this.fragment = personalFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
