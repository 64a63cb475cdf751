/*
 * Carries a new and an old shelf list onto the executor and calls BookShelfAdapter.syncBooks with
 * them there, away from the UI thread.
 */
package com.bravano.vvportal.adapter;

import java.util.ArrayList;

class MergeBooksTask implements Runnable {
    final BookShelfAdapter adapter;
    final ArrayList newBooks;
    final ArrayList oldBooks;

    MergeBooksTask(BookShelfAdapter adapter, ArrayList books, ArrayList oldBooks) {
        this.adapter = adapter;
        this.newBooks = books;
        this.oldBooks = oldBooks;
    }

    @Override
    public void run() {
        adapter.syncBooks(newBooks, oldBooks);
    }
}
