/*
 * Consumes every touch by returning true, so events stop at the view it is set on.
 */
package com.bravano.vvportal.fragment;

import android.view.MotionEvent;
import android.view.View;

class PagerTouchListener implements View.OnTouchListener {
    final AboutUsFragment fragment;

    PagerTouchListener(AboutUsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
