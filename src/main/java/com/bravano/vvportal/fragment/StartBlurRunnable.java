/*
 * When run, starts a BlurBitmapTask2 for the owner's book on the application's shared executor.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.model.BookItem;

class StartBlurRunnable implements Runnable {
    private final BookDetailFragment owner;

    StartBlurRunnable(BookDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // bookDetail must be non-null when this runs, because its category is the book handed to
        // the task.
        new BlurBitmapTask2(this.owner).executeOnExecutor(MyApplication.instance.executor, new BookItem[]{this.owner.bookDetail.category});
    }
}
