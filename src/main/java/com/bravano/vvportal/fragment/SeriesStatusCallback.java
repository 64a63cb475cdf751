/*
 * When the request from SeriesStatusTask finishes, the fragment's shelf sync starts.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.async.Callback;

class SeriesStatusCallback implements Callback {
    final SeriesStatusTask task;

    SeriesStatusCallback(SeriesStatusTask task) {
        this.task = task;
    }

    @Override
    public void onFinished() {
        task.fragment.requestSync();
    }
}
