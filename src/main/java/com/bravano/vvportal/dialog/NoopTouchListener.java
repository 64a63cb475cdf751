/*
 * Touch listener that consumes every touch by returning true, so events stop at the view it is set
 * on.
 */
package com.bravano.vvportal.dialog;

import android.view.MotionEvent;
import android.view.View;

class NoopTouchListener implements View.OnTouchListener {
    final BookshelfSeriesDialog dialog;

    NoopTouchListener(BookshelfSeriesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
