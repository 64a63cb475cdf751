/*
 * Shows a short toast of the given string resource on the activity when run; a Toast needs a
 * thread with a Looper, such as the main thread.
 */
package com.bravano.vvportal.viewer.activity;

import android.widget.Toast;

class ShowToastRunnable implements Runnable {
    final ViewerLoadingActivity activity;
    final int messageRes;

    ShowToastRunnable(ViewerLoadingActivity activity, int messageRes) {
        this.activity = activity;
        this.messageRes = messageRes;
    }

    @Override
    public void run() {
        Toast.makeText(activity, messageRes, Toast.LENGTH_SHORT).show();
    }
}
