/*
 * Parses a series detail response on the executor. When the status is 1, it saves the series,
 * refreshes the waiting listener through QrHelper if one was given, and broadcasts that the item
 * now exists.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.BookWorkerData;
import com.bravano.vvportal.network.ApiResponseParser;

class SeriesCallbackTask implements Runnable {
    final SeriesCallback owner;
    final String response;

    SeriesCallbackTask(SeriesCallback owner, String response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void run() {
        try {
            BookWorkerData book = ApiResponseParser.parseSeriesDetail(response, true);
            if (book.status == 1) {
                // The series is saved with saveFlag false. Any status other than 1 is dropped with
                // no broadcast.
                BookDao.getInstance().saveSeries(book.series, false);
                if (owner.book != null) {
                    DetailLoader.refreshBook(owner.book);
                }
                DetailLoader.broadcastItemSuccess(owner.flag, owner.type);
            }
        } catch (Exception 错误日志) {
            ErrorLogger.log(错误日志);
        }
    }
}
