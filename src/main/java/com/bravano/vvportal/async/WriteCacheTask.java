/*
 * Executor task that passes data and the filtered map to ApiResponseParser.updateSeriesBooks and
 * reports the outcome for actionType through BookshelfWorker.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiResponseParser;

import java.util.HashMap;

/**
 * Parses the data and broadcasts the result.
 */
final class WriteCacheTask implements Runnable {

    final String data;
    final HashMap filtered;
    final int actionType;

    WriteCacheTask(String data, HashMap filtered, int actionType) {
        this.data = data;
        this.filtered = filtered;
        this.actionType = actionType;
    }

    @Override
    public void run() {
        try {
            ApiResponseParser.updateSeriesBooks(data, filtered);
            // Success is broadcast only when updateSeriesBooks returns without throwing; unlike
            // CheckDownloadTask, there is no result code to check.
            BookshelfWorker.broadcastSuccess(actionType, -1, -1, -1);
        } catch (Exception e) {
            ErrorLogger.log(e);
            BookshelfWorker.broadcastFailure(0, actionType);
        }
    }
}
