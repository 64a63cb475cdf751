/*
 * Result listener for the request started by SeriesDetailFragment.requestDetail. onSuccess shows
 * the empty view, and onFailure passes the result string to DetailLoader.loadSeriesDetail with
 * worker flag 21, which DetailDataReceiver handles as a detail response.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.async.DetailLoader;
import com.bravano.vvportal.callback.ResultListener;

class DetailLoadCallback implements ResultListener {
    final SeriesDetailFragment owner;
    final int flag;

    DetailLoadCallback(SeriesDetailFragment owner, int flag) {
        this.owner = owner;
        this.flag = flag;
    }

    @Override
    public void onSuccess() {
        owner.showEmptyView();
    }

    @Override
    public void onFailure(String result) {
        DetailLoader.loadSeriesDetail(owner.volleyTag, 21, result, flag);
    }
}
