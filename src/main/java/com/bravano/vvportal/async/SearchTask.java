/*
 * A Runnable queued by SearchBroadcaster.fetchSearchResults. On the executor thread it parses book
 * search results for the request and broadcasts them. Any exception is logged and broadcast as a
 * failure with error code 0; flag and suffix select the action.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiResponseParser;

import java.util.ArrayList;

final class SearchTask implements Runnable {

    final String keyword;
    final int flag;
    final String suffix;

    SearchTask(String keyword, int flag, String suffix) {
        this.keyword = keyword;
        this.flag = flag;
        this.suffix = suffix;
    }

    @Override
    public void run() {
        try {
            ArrayList results = ApiResponseParser.parseBookResponse(keyword);
            SearchBroadcaster.sendSearchSuccess(flag, results, suffix);
        } catch (Exception e) {
            ErrorLogger.log(e);
            SearchBroadcaster.sendSearchFailure(0, flag, suffix);
        }
    }
}
