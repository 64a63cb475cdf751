/*
 * Swallows every touch on the gender picker's root view by returning true, so those touches never
 * reach views underneath it.
 */
package com.bravano.vvportal.dialog;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener implements View.OnTouchListener {

    final GenderPickerDialog dialog;

    ConsumeTouchListener(GenderPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
