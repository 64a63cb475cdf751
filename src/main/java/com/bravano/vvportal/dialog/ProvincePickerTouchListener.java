/*
 * Returns true for every touch on the province picker's root view, consuming each event so it is
 * not passed further.
 */
package com.bravano.vvportal.dialog;

import android.view.MotionEvent;
import android.view.View;

class ProvincePickerTouchListener implements View.OnTouchListener {
    final ProvincePickerDialogFragment dialog;

    ProvincePickerTouchListener(ProvincePickerDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
