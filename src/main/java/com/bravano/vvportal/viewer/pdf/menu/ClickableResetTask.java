/*
 * Runnable that makes a view clickable again; MenuDialogFragment posts it after a delay to undo
 * the setClickable(false) done on each tap.
 */
package com.bravano.vvportal.viewer.pdf.menu;

import android.view.View;

class ClickableResetTask implements Runnable {
    final MenuDialogFragment menuDialog;

    final View view;

    ClickableResetTask(MenuDialogFragment menuDialog, View view) {
        this.menuDialog = menuDialog;
        this.view = view;
    }

    @Override
    public void run() {
        view.setClickable(true);
    }
}
