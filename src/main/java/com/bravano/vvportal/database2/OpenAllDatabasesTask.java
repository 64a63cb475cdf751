/*
 * Runnable that takes one reference on each of the three shared databases, which opens any
 * database whose count goes from zero to one, and logs failures rather than rethrowing them.
 */
package com.bravano.vvportal.database2;

import com.bravano.vvportal.logs.ErrorLogger;

class OpenAllDatabasesTask implements Runnable {
    final DatabaseManager manager;

    OpenAllDatabasesTask(DatabaseManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            AppDatabase.getInstance().acquireDatabase();
            DatabaseManager2.getInstance().acquireDatabase();
            ExtraDatabase.getInstance().acquireDatabase();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
