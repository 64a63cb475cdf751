/*
 * Consumes every touch on the series fragment's root view, so touches in empty areas are handled
 * there and are not passed on to views behind it.
 */
package com.bravano.vvportal.fragment;

import android.view.MotionEvent;
import android.view.View;

class BookshelfSeriesTouchListener implements View.OnTouchListener {
    final BookshelfSeriesFragment fragment;

    BookshelfSeriesTouchListener(BookshelfSeriesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
