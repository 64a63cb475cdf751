/*
 * Runnable behind BookShelfTasks.addBookAsync. It carries its arguments unchanged to
 * BookShelfTasks.addBook on the executor, so the shelf insert and the conditional detail load run
 * off the caller's thread.
 */
package com.bravano.vvportal.db;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.BookListener;

final class InsertRecordTask implements Runnable {
    final int member_id;
    final int book_id;
    final int type;
    final int size;
    final String name;
    final String img;
    final BookListener bookListener;

    InsertRecordTask(int member_id, int book_id, int type, int size, String name, String img, BookListener bookListener) {
        this.member_id = member_id;
        this.book_id = book_id;
        this.type = type;
        this.size = size;
        this.name = name;
        this.img = img;
        this.bookListener = bookListener;
    }

    @Override
    public void run() {
        try {
            // addBook already logs SQLException and returns -1; this catch logs anything else it
            // throws, and the returned value is dropped.
            BookShelfTasks.addBook(member_id, book_id, type, size, name, img, bookListener);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
