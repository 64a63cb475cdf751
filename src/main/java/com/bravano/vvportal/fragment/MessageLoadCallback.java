/*
 * Callback for the message fetch started by MessageFragment.loadMessages. On failure it ends the
 * load through the fragment, and on success it hands the raw response and the stored values to
 * UserWorker.loadPersonalList.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.async.TaskCallback;
import com.bravano.vvportal.async.UserWorker;

/**
 * 消息界面-列表
 */

class MessageLoadCallback implements TaskCallback {

    final MessageFragment fragment;
    final boolean refreshFlag;
    final int pageIndex;
    /**
     * MessageFragment passes the user id as pageIndex and the user type as pageCount.
     */
    final int pageCount;
    final boolean finishOnError;

    MessageLoadCallback(final MessageFragment fragment, boolean refreshFlag, int pageIndex, int pageCount, boolean finishOnError) {
        this.fragment = fragment;
        this.refreshFlag = refreshFlag;
        this.pageIndex = pageIndex;
        this.pageCount = pageCount;
        this.finishOnError = finishOnError;
    }

    @Override
    public void onFailure() {
        // finishOnError decides whether the fragment shows the network error.
        fragment.finishLoad(finishOnError);
    }

    @Override
    public void onSuccess(String string) {
        UserWorker.loadPersonalList(string, 81,
                refreshFlag, pageIndex, pageCount);
    }
}
