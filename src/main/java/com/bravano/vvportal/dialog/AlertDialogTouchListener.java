/*
 * Touch listener for the alert dialog's root view. It returns true unconditionally, so it consumes
 * every touch delivered to that view.
 */
package com.bravano.vvportal.dialog;

import android.view.MotionEvent;
import android.view.View;

class AlertDialogTouchListener implements View.OnTouchListener {
    private final AlertDialogFragment alertDialogFragment;

    AlertDialogTouchListener(AlertDialogFragment alertDialogFragment) {
        this.alertDialogFragment = alertDialogFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
