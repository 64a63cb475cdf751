/*
 * Touch listener that hides the soft keyboard of a ModifyNickNameDialog's window on any touch.
 */
package com.bravano.vvportal.dialog;

import android.view.MotionEvent;
import android.view.View;

import com.bravano.vvportal.helper.ScreenUtil;

class BookshelfSeriesTouchListener implements View.OnTouchListener {

    final ModifyNickNameDialog dialog;

    BookshelfSeriesTouchListener(ModifyNickNameDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ScreenUtil.hideDialogKeyboard(dialog.getDialog());
        // Returning true consumes the event so it goes no further.
        return true;
    }
}
