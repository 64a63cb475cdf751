package com.bravano.vvportal.async;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiClient;

/**
 * Runs a request and notifies the caller if it cannot be made.
 */
final class FetchTask implements Runnable {

    final String key;
    final int bookId;
    final Callback callback;

    FetchTask(String key, int bookId, Callback callback) {
        this.key = key;
        this.bookId = bookId;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Only an exception raised while starting the request notifies here. Results arrive
        // through FetchCallback.
        boolean started = false;
        try {
            ApiClient.getConsumptionRecord(key, new FetchCallback(this));
            started = true;
            // Alipay orders paid but not yet confirmed by the server are sent again.
            com.bravano.vvportal.alipay.AlipayHelper.resendPaidOrders(bookId);
        } catch (Exception e) {
            ErrorLogger.log(e);
            if (!started) {
                BookshelfWorker.notifyCallback(callback);
            }
        }
    }
}
