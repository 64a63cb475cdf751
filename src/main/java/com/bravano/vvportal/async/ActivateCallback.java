/*
 * Result listener for an activation request. It keeps the book coordinates, name, remark and
 * optional BookListener, so that returned data can be turned into an activation queued on the
 * shared executor.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.callback.ResultListener;
import com.bravano.vvportal.model.BookListener;

/** 激活服务调用回调，成功后执行激活操作 */
class ActivateCallback implements ResultListener {
    final BookListener callback;
    final int categoryId;
    final int bookId;
    final int pageId;
    final int index;
    final String name;
    final String remark;

    ActivateCallback(int categoryId, int bookId, int pageId, int index,
                     String name, String remark, BookListener callback) {
        this.categoryId = categoryId;
        this.bookId = bookId;
        this.pageId = pageId;
        this.index = index;
        this.name = name;
        this.remark = remark;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        UserWorker.broadcastActivateFail(0);
    }

    @Override
    public void onFailure(String data) {
        // Passes the returned data and every stored field to activateInternal, which queues an
        // ActivateTask off this thread.
        UserWorker.activateInternal(data, categoryId, bookId, pageId, index, name, remark, callback);
    }
}
