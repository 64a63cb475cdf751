/*
 * Task callback for loading the personal list. A failure shows the host's network error, and a
 * success passes the response string, the stored append flag, start and count to
 * UserWorker.loadPersonalList.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.async.TaskCallback;
import com.bravano.vvportal.async.UserWorker;

class ErrorDialogCallback implements TaskCallback {
    final int start;
    final int count;
    final PersonalFragment fragment;
    final boolean append;

    ErrorDialogCallback(PersonalFragment personalFragment, boolean z, int i, int i2) {
        this.fragment = personalFragment;
        this.append = z;
        this.start = i;
        this.count = i2;
    }

    @Override
    public void onFailure() {
        this.fragment.host.showNetworkError();
    }

    @Override
    public void onSuccess(String s) {
        UserWorker.loadPersonalList(s, 83, this.append, this.start, this.count);
    }
}
