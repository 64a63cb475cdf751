/*
 * Touch listener that hides the soft keyboard of ModifyPasswordDialog's window on any touch of its
 * content.
 */
package com.bravano.vvportal.dialog;

import android.view.MotionEvent;
import android.view.View;

import com.bravano.vvportal.helper.ScreenUtil;

class ModifyPasswordTouchListener implements View.OnTouchListener {

    final ModifyPasswordDialog dialog;

    ModifyPasswordTouchListener(ModifyPasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ScreenUtil.hideDialogKeyboard(dialog.getDialog());
        // Returning true consumes the touch.
        return true;
    }
}
