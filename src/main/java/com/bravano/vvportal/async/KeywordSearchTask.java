/*
 * A Runnable queued by SearchBroadcaster.fetchKeywordResults. On the executor thread it parses
 * keyword suggestions and broadcasts the resulting list. Any exception is logged and broadcast as
 * a failure with error code 0. flag and suffix are passed through unchanged and select the
 * broadcast action.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiResponseParser;

import java.util.ArrayList;

final class KeywordSearchTask implements Runnable {

    final String keyword;
    final int flag;
    final String suffix;

    KeywordSearchTask(String keyword, int flag, String suffix) {
        this.keyword = keyword;
        this.flag = flag;
        this.suffix = suffix;
    }

    @Override
    public void run() {
        try {
            ArrayList results = ApiResponseParser.parseKeywords(keyword);
            SearchBroadcaster.sendSearchSuccess(flag, results, suffix);
        } catch (Exception e) {
            ErrorLogger.log(e);
            SearchBroadcaster.sendSearchFailure(0, flag, suffix);
        }
    }
}
