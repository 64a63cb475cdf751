/*
 * Consumes every touch on the shelf's root view, so touches on empty space go no further than the
 * fragment.
 */
package com.bravano.vvportal.fragment;

import android.view.MotionEvent;
import android.view.View;

class BlankTouchListener implements View.OnTouchListener {
    final BookshelfFragment fragment;

    /**
     * 空白处return, 阻止事件向下传递
     */
    BlankTouchListener(BookshelfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
