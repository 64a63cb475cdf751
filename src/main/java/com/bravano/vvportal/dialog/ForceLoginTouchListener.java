/*
 * Touch listener for ForceLoginFragment's root view; it reports every touch that reaches it to the
 * listener's onTouchOutside and then consumes it.
 */
package com.bravano.vvportal.dialog;

import android.view.MotionEvent;
import android.view.View;

class ForceLoginTouchListener implements View.OnTouchListener{

    final ForceLoginFragment fragment;

    ForceLoginTouchListener(ForceLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        fragment.listener.onTouchOutside();
        return true;
    }

}
