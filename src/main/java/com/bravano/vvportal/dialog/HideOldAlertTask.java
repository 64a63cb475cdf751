/*
 * Runnable that hides the old-password alert icon and text; ModifyPasswordDialog posts it with a
 * delay.
 */
package com.bravano.vvportal.dialog;

import android.view.View;

class HideOldAlertTask implements Runnable {

    final ModifyPasswordDialog dialog;

    HideOldAlertTask(ModifyPasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.oldAlertIcon.setVisibility(View.GONE);
        dialog.oldAlertText.setVisibility(View.GONE);
    }
}
