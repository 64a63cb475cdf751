/*
 * Hides the register fragment's inline alert icon and text; RegisterTwoFragment posts it with a
 * delay after showing a validation message.
 */
package com.bravano.vvportal.dialog;

import android.view.View;

class HideAlertRunnable implements Runnable {
    private final RegisterTwoFragment registerTwoFragment;

    HideAlertRunnable(RegisterTwoFragment registerTwoFragment) {
        this.registerTwoFragment = registerTwoFragment;
    }

    @Override
    public void run() {
        registerTwoFragment.alertIcon.setVisibility(View.GONE);
        registerTwoFragment.alertText.setVisibility(View.GONE);
    }
}
