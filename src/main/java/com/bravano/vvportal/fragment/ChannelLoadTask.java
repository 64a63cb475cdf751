/*
 * Runnable that SeriesChannelFragment.loadData queues on the app executor, so the owner's series
 * page data is requested off the calling thread and tagged with the owner's volleyTag.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiClient;

class ChannelLoadTask implements Runnable {
    final SeriesChannelFragment owner;

    ChannelLoadTask(SeriesChannelFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            ApiClient.getPageData(owner.volleyTag, owner.series.id, new ChannelLoadCallback(this));
        } catch (Exception e) {

            // Any exception while starting the request falls back to the fragment's error path,
            // which shows the network error and ends the refresh, and the exception is then
            // logged.
            owner.onLoadError();
            ErrorLogger.log(e);
        }
    }
}
