/*
 * Listener LoadCallbackTask gives ApiClient.getBookIdBySeries. Success notifies the task's
 * Callback; failure enqueues a post with 73, the message and the task's params.
 */
package com.bravano.vvportal.async;

class LoadCallback implements com.bravano.vvportal.callback.ResultListener {

    final LoadCallbackTask task;

    LoadCallback(LoadCallbackTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess() {
        BookshelfWorker.notifyCallback(task.callback);
    }

    @Override
    public void onFailure(String msg) {
        BookshelfWorker.enqueuePost(73, msg, task.params);
    }
}
