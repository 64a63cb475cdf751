/*
 * Provides one process-wide reference-counted database built on BookshelfDbHelper. It is created
 * lazily with double-checked locking, so concurrent first callers all get the same object.
 */
package com.bravano.vvportal.database2;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.database.BookshelfDbHelper;

public class AppDatabase extends RefCountedDatabase {

    /**
     * Volatile, so a thread that skips the lock never sees a partly constructed instance.
     */
    private static volatile AppDatabase instance;

    private AppDatabase(BookshelfDbHelper helper) {
        super(helper);
    }

    public static AppDatabase getInstance() {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    instance = new AppDatabase(new BookshelfDbHelper(MyApplication.instance));
                }
            }
        }
        return instance;
    }
}
