/*
 * Adapts a ResultListener for book detail requests: onSuccess does nothing, and onFailure passes
 * the received string to a BookCallbackTask queued on the application executor, carrying this
 * callback's listener, flag and type along.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.callback.ResultListener;
import com.bravano.vvportal.model.BookListener;

final class BookCallback implements ResultListener {
    final BookListener book;
    final int flag;
    final int type;

    BookCallback(BookListener book, int flag, int type) {
        this.book = book;
        this.flag = flag;
        this.type = type;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure(String s) {
        MyApplication.instance.executor.execute(new BookCallbackTask(this, s));
    }
}
