/*
 * Touch listener for DatePickerDialog's root view; it consumes every touch by returning true and
 * does nothing else with it.
 */
package com.bravano.vvportal.dialog;

import android.view.MotionEvent;
import android.view.View;

class DatePickerTouchListener implements View.OnTouchListener {

    final DatePickerDialog dialog;

    DatePickerTouchListener(DatePickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }

}
