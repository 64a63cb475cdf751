/*
 * Consumes every touch that reaches ProfileFragment's root view by returning true, so touches not
 * taken by child views stop there.
 */
package com.bravano.vvportal.fragment;

import android.view.MotionEvent;
import android.view.View;

class ProfileTouchListener implements View.OnTouchListener {
    final ProfileFragment fragment;

    ProfileTouchListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
