/*
 * Touch listener for the share dialog's root view. It returns true unconditionally, so it consumes
 * every touch delivered to that view.
 */
package com.bravano.vvportal.dialog;

import android.view.MotionEvent;
import android.view.View;

class ShareDialogTouchListener implements View.OnTouchListener {
    private final ShareDialogFragment shareDialogFragment;

    ShareDialogTouchListener(ShareDialogFragment shareDialogFragment) {
        this.shareDialogFragment = shareDialogFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
