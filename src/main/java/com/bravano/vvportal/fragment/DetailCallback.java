/*
 * Handles the result of a detail request for one position: success shows the owner's cry section,
 * and failure queues DetailLoader.queueLoadBook with flag 20 under the owner's volleyTag, passing
 * on the error string and the position.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.callback.ResultListener;
import com.bravano.vvportal.async.DetailLoader;

class DetailCallback implements ResultListener {
    private final BookDetailFragment owner;
    private final int position;

    DetailCallback(BookDetailFragment owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onSuccess() {
        this.owner.showCrySection();
    }

    @Override
    public void onFailure(String str) {
        DetailLoader.queueLoadBook(this.owner.volleyTag, 20, str, this.position);
    }
}
