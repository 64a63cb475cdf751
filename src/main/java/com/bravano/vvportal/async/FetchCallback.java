/*
 * Listener FetchTask passes to ApiClient.getConsumptionRecord. Success notifies the task's
 * Callback; failure enqueues a book load with 71, the book id and the message.
 */
package com.bravano.vvportal.async;

class FetchCallback implements com.bravano.vvportal.callback.ResultListener {

    final FetchTask task;

    FetchCallback(FetchTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess() {
        BookshelfWorker.notifyCallback(task.callback);
    }

    @Override
    public void onFailure(String msg) {
        BookshelfWorker.enqueueBookLoad(71, task.bookId, msg);
    }
}
