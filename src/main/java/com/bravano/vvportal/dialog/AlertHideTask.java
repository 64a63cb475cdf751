/*
 * Runnable that LoginFragment posts with a delay; when it runs it hides the fragment's alert icon
 * and alert text.
 */
package com.bravano.vvportal.dialog;

import android.view.View;

class AlertHideTask implements Runnable {

    final LoginFragment fragment;

    AlertHideTask(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.alertIcon.setVisibility(View.GONE);
        fragment.alertText.setVisibility(View.GONE);
    }

}
