/*
 * Series counterpart of the book callback: onSuccess does nothing, and onFailure queues a
 * SeriesCallbackTask on the application executor with the received string and this callback's
 * listener, flag and type.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.callback.ResultListener;
import com.bravano.vvportal.model.BookListener;

final class SeriesCallback implements ResultListener {
    final BookListener book;
    final int flag;
    final int type;

    SeriesCallback(BookListener book, int flag, int type) {
        this.book = book;
        this.flag = flag;
        this.type = type;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure(String s) {
        MyApplication.instance.executor.execute(new SeriesCallbackTask(this, s));
    }
}
