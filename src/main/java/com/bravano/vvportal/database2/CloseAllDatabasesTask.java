/*
 * Runnable that releases one reference on each of the three shared databases in a fixed order, and
 * logs any exception instead of letting it reach the executor thread.
 */
package com.bravano.vvportal.database2;

import com.bravano.vvportal.logs.ErrorLogger;

class CloseAllDatabasesTask implements Runnable {
    final DatabaseManager manager;

    CloseAllDatabasesTask(DatabaseManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            AppDatabase.getInstance().releaseDatabase();
            DatabaseManager2.getInstance().releaseDatabase();
            ExtraDatabase.getInstance().releaseDatabase();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
