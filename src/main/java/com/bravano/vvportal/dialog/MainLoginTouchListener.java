/*
 * Touches on the main login page's root view are consumed and reported as outside touches through
 * the page's callback, which must already be set.
 */
package com.bravano.vvportal.dialog;

import android.view.MotionEvent;
import android.view.View;

class MainLoginTouchListener implements View.OnTouchListener {

    final ThirdPartyLoginDialog dialog;

    MainLoginTouchListener(ThirdPartyLoginDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        dialog.callback.onTouchOutside();
        return true;
    }
}
