/*
 * Runnable that hides the new-password alert icon and text; ModifyPasswordDialog posts it with a
 * delay.
 */
package com.bravano.vvportal.dialog;

import android.view.View;

class HideNewAlertTask implements Runnable {

    final ModifyPasswordDialog dialog;

    HideNewAlertTask(ModifyPasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.newAlertIcon.setVisibility(View.GONE);
        dialog.newAlertText.setVisibility(View.GONE);
    }
}
