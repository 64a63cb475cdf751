package com.bravano.vvportal.fragment;

import com.bravano.vvportal.async.Callback;

/**
 * Ends the sync by reloading local shelf data with the update flag set.
 */
class SyncCompleteCallback implements Callback {
    final BookshelfFragment fragment;

    SyncCompleteCallback(BookshelfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFinished() {
        fragment.activity.showNetworkError();
        fragment.requestBookshelfData(true);
    }
}
