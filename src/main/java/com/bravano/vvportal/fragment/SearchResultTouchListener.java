package com.bravano.vvportal.fragment;

import android.view.MotionEvent;
import android.view.View;

/**
 * Set on the result page's root view so touches on empty areas stop there.
 */
class SearchResultTouchListener implements View.OnTouchListener {
    final SearchResultFragment fragment;

    SearchResultTouchListener(SearchResultFragment frag) {
        this.fragment = frag;
    }

    // consumes every touch so it does not reach the views below
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
