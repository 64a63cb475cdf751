/*
 * Loads a series detail in the background and reports through the pay-info broadcasts. Status 1
 * sends the worker data, other statuses send the status as an error code, and an exception sends
 * 0.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.BookWorkerData;

final class SeriesFetchTask implements Runnable {
    final String key;
    final int type;
    final boolean online;

    SeriesFetchTask(String key, int type, boolean online) {
        this.key = key;
        this.type = type;
        this.online = online;
    }

    @Override
    public void run() {
        try {
            // saveFlag is fixed to true here, and online serves both as saveToDb and as the
            // fromDetails extra.
            BookWorkerData workerData = DetailLoader.loadSeries(key, type, true, online);
            if (workerData.status == 1) DetailLoader.broadcastSeriesSuccess(workerData, online);
            else DetailLoader.broadcastPayInfoFail(workerData.status);
        } catch (Exception 错误日志) {
            ErrorLogger.log(错误日志);
            DetailLoader.broadcastPayInfoFail(0);
        }
    }
}
