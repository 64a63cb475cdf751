/*
 * Touch listener for the menu's root view that reports every event as consumed, so touches on
 * empty areas of the menu stop there instead of reaching the views beneath.
 */
package com.bravano.vvportal.fragment;

import android.view.MotionEvent;
import android.view.View;

class BookSetMenuTouchListener implements View.OnTouchListener {

    final BookSetMenuFragment fragment;

    BookSetMenuTouchListener(BookSetMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        //拦截事件
        return true;
    }
}
