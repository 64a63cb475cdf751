/*
 * Schedules QuitBroadcastTask on BroadcastHelper's handler to run 500 milliseconds later.
 */
package com.bravano.vvportal.helper;

final class DelayedQuitTask implements Runnable {
    DelayedQuitTask() {
    }

    @Override
    public void run() {
        BroadcastHelper.handler.postDelayed(new QuitBroadcastTask(this), 500L);
    }
}
