/*
 * Runs handleBookResponse for one book on the app executor. If parsing or saving throws, the task
 * is stopped and restarted through updateBookState before the exception is logged.
 */
package com.bravano.vvportal.download2;

import com.bravano.vvportal.logs.ErrorLogger;

class BookInfoTask implements Runnable {
    final BookInfoCallback callback;
    final String json;

    BookInfoTask(BookInfoCallback callback, String json) {
        this.callback = callback;
        this.json = json;
    }

    @Override
    public void run() {
        try {
            callback.loader.handleBookResponse(json, callback.bookParams);
        } catch (Exception e) {
            callback.loader.updateBookState(callback.bookParams.bookId, callback.bookParams.bodyStart);
            ErrorLogger.log(e);
        }
    }
}
