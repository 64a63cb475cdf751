/*
 * Executor task that hands key and flag to ApiResponseParser.parseBoughtItemList and reports the
 * outcome for actionType through BookshelfWorker broadcasts.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiResponseParser;

/**
 * Parses a response and broadcasts the result.
 */
final class CheckDownloadTask implements Runnable {

    final String key;
    final int flag;
    final int actionType;

    CheckDownloadTask(String key, int flag, int actionType) {
        this.key = key;
        this.flag = flag;
        this.actionType = actionType;
    }

    @Override
    public void run() {
        try {
            int code = ApiResponseParser.parseBoughtItemList(key, flag);
            // Only a returned code of 1 counts as success. Any other code, or any exception,
            // broadcasts failure with 0 as the first argument.
            if (code == 1) {
                BookshelfWorker.broadcastSuccess(actionType, -1, -1, -1);
            } else {
                BookshelfWorker.broadcastFailure(0, actionType);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            BookshelfWorker.broadcastFailure(0, actionType);
        }
    }
}
