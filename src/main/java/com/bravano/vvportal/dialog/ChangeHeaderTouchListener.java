/*
 * Touch listener for ChangeHeaderDialog's root view; it consumes every touch by returning true and
 * does nothing else with it.
 */
package com.bravano.vvportal.dialog;

import android.view.MotionEvent;
import android.view.View;

class ChangeHeaderTouchListener implements View.OnTouchListener{

    final ChangeHeaderDialog dialog;

    ChangeHeaderTouchListener(ChangeHeaderDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }

}
