/*
 * Replaces any running progress-save task with a new SaveProgressTask on the application's
 * executor, cancelling the previous one first so that only one save task is tracked at a time.
 */
package com.bravano.vvportal.viewer.activity;

import com.bravano.vvportal.MyApplication;

class EpubTaskStarter implements Runnable {
    final EpubActivity activity;

    EpubTaskStarter(EpubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.resourceTask != null) {
            activity.resourceTask.cancel(true);
            activity.resourceTask = null;
        }
        activity.resourceTask  = new SaveProgressTask(activity);
        activity.resourceTask.executeOnExecutor(MyApplication.instance.executor);
    }
}
