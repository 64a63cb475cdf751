package com.bravano.vvportal.fragment;

import android.view.MotionEvent;
import android.view.View;

// Consumes every touch so it does not reach the views underneath.
class ConsumeTouchListener3 implements View.OnTouchListener{
    final AgreementFragment fragment;

    ConsumeTouchListener3(AgreementFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true marks every event as handled, so none falls through to the views below.
        return true;
    }
}
