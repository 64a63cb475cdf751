/*
 * Touch listener for EditInfoFragment's root view that returns true for every event, so touches on
 * blank areas are consumed there and are not handled by views behind it.
 */
package com.bravano.vvportal.fragment;

import android.view.MotionEvent;
import android.view.View;

class BlankTouchListener2 implements View.OnTouchListener {
    final EditInfoFragment fragment;

    BlankTouchListener2(EditInfoFragment editInfoFragment) {
        fragment = editInfoFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
