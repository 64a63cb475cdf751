/*
 * Delayed task from scheduleAlertHide that hides the alert; INVISIBLE keeps the alert's layout
 * space reserved.
 */
package com.bravano.vvportal.fragment;

import android.view.View;

class ActivateHideAlertRunnable implements Runnable {
    private final ActivateFragment fragment;

    ActivateHideAlertRunnable(ActivateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.alertView.setVisibility(View.INVISIBLE);
    }
}
