/*
 * Posted by AudioProgressDialog with a 3000 ms delay; closes the dialog even after its state is
 * saved.
 */
package com.bravano.vvportal.viewer.controls;

class DismissRunnable implements Runnable {
    final AudioProgressDialog dialog;

    DismissRunnable(AudioProgressDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismissAllowingStateLoss();
    }
}
