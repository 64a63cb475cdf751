/*
 * Delayed Runnable that RegisterOneFragment posts after showing a code alert, to hide that alert's
 * icon and text together.
 */
package com.bravano.vvportal.dialog;

import android.view.View;

class HideCodeAlertTask implements Runnable {
    final RegisterOneFragment fragment;

    HideCodeAlertTask(RegisterOneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.icCodeAlert.setVisibility(View.GONE);
        fragment.tvCodeAlert.setVisibility(View.GONE);
    }
}
