/*
 * Touches on the login dialog's root view hide the soft keyboard through onTouchOutside and are
 * always consumed.
 */
package com.bravano.vvportal.dialog;

import android.view.MotionEvent;
import android.view.View;

class LoginDialogTouchListener implements View.OnTouchListener {

    final LoginDialog dialog;

    LoginDialogTouchListener(LoginDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        dialog.onTouchOutside();
        return true;
    }
}
