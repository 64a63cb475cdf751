/*
 * Runnable that RegisterOneFragment posts with a delay to hide the account alert icon and its text
 * together.
 */
package com.bravano.vvportal.dialog;

import android.view.View;

class HideAccountAlertTask implements Runnable {
    final RegisterOneFragment fragment;

    HideAccountAlertTask(RegisterOneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.icAccountAlert.setVisibility(View.GONE);
        fragment.tvAccountAlert.setVisibility(View.GONE);
    }
}
