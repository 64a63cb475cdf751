/*
 * Touch listener on RegisterResultFragment's root view: each touch that reaches it is reported
 * through listener.onTouchOutside and then consumed by returning true.
 */
package com.bravano.vvportal.dialog;

import android.view.MotionEvent;
import android.view.View;

class RegisterResultTouchListener implements View.OnTouchListener {
    final RegisterResultFragment fragment;

    RegisterResultTouchListener(RegisterResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        fragment.listener.onTouchOutside();
        return true;
    }
}
