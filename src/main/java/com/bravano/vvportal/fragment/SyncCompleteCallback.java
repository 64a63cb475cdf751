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

    /**
     * Also called on the executor (the request could not be started, or no member), so the
     * notice is shown on the main thread.
     */
    @Override
    public void onFinished() {
        fragment.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.activity.showNetworkError();
                fragment.requestBookshelfData(true);
            }
        });
    }
}
