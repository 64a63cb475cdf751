/*
 * Keeps one shared RefCountedDatabase over the download database for the whole process. It is
 * built on first use from the application context.
 */
package com.bravano.vvportal.database2;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.database.DownloadDbHelper;

/**
 * Process-wide RefCountedDatabase over DownloadDbHelper, the download database used by
 * BookDownloadDao.
 */
public class DatabaseManager2 extends RefCountedDatabase {

    private static volatile DatabaseManager2 instance;

    private DatabaseManager2(DownloadDbHelper helper) {
        super(helper);
    }

    public static DatabaseManager2 getInstance() {
        // The null check runs twice, once without the lock and once under it, so threads that race
        // on the first call build only one helper. The volatile field publishes the finished
        // object to the other threads.
        if (instance == null) {
            synchronized (DatabaseManager2.class) {
                if (instance == null) {
                    instance = new DatabaseManager2(new DownloadDbHelper(MyApplication.instance));
                }
            }
        }
        return instance;
    }
}
