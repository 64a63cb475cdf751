/*
 * Touch listener for the register fragment's root view. It forwards every touch to the listener's
 * onTouchOutside and consumes it, so the listener must already be set.
 */
package com.bravano.vvportal.dialog;

import android.view.MotionEvent;
import android.view.View;

class RegisterTwoTouchListener implements View.OnTouchListener {
    private final RegisterTwoFragment registerTwoFragment;

    RegisterTwoTouchListener(RegisterTwoFragment registerTwoFragment) {
        this.registerTwoFragment = registerTwoFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.registerTwoFragment.listener.onTouchOutside();
        return true;
    }
}
