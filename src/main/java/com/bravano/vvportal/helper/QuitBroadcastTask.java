/*
 * Sends the quit_viewer local broadcast when run. DelayedQuitTask posts it on BroadcastHelper's
 * handler after a delay.
 */
package com.bravano.vvportal.helper;

import android.content.Intent;

class QuitBroadcastTask implements Runnable {
    final DelayedQuitTask parentTask;

    QuitBroadcastTask(DelayedQuitTask task) {
        parentTask = task;
    }

    @Override
    public void run() {
        BroadcastHelper.sendBroadcast(new Intent("quit_viewer"));
    }
}
