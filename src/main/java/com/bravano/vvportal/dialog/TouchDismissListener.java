/*
 * Root-view touch listener for RegisterOneFragment: it forwards each touch it receives to
 * listener.onTouchOutside and consumes it by returning true.
 */
package com.bravano.vvportal.dialog;

import android.view.MotionEvent;
import android.view.View;

class TouchDismissListener implements View.OnTouchListener {
    final RegisterOneFragment fragment;

    TouchDismissListener(RegisterOneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        fragment.listener.onTouchOutside();
        return true;
    }
}
