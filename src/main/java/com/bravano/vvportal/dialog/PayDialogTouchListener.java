/*
 * Returns true for every touch on the pay dialog's root view, consuming each event so it goes no
 * further.
 */
package com.bravano.vvportal.dialog;

import android.view.MotionEvent;
import android.view.View;

class PayDialogTouchListener implements View.OnTouchListener {
    final PayDialogFragment dialog;

    PayDialogTouchListener(PayDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
