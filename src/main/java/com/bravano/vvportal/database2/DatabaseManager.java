/*
 * Singleton that opens or closes the three shared databases together, either on the calling thread
 * or through a task handed to the application executor. Each open adds one reference per database
 * and each close removes one, so opens and closes need to be paired to keep every database's count
 * balanced.
 */
package com.bravano.vvportal.database2;

import com.bravano.vvportal.MyApplication;

public class DatabaseManager {

    private static volatile DatabaseManager instance;

    private DatabaseManager() {

    }

    public static DatabaseManager getInstance() {
        if (instance == null) {
            // The monitor is the DatabaseManager2 class object, so any other code that locks that
            // class shares this lock.
            synchronized (DatabaseManager2.class) {
                if (instance == null) {
                    instance = new DatabaseManager();
                }
            }
        }
        return instance;
    }

    public void openAllAsync() {
        MyApplication.instance.executor.execute(new OpenAllDatabasesTask(this));
    }

    public void closeAllAsync() {
        MyApplication.instance.executor.execute(new CloseAllDatabasesTask(this));
    }

    /**
     * Unlike the executor task, this lets an exception reach the caller, and any database acquired
     * before the failure stays acquired.
     */
    public void openAll() {
        AppDatabase.getInstance().acquireDatabase();
        DatabaseManager2.getInstance().acquireDatabase();
        ExtraDatabase.getInstance().acquireDatabase();
    }

    public void closeAll() {
        AppDatabase.getInstance().releaseDatabase();
        DatabaseManager2.getInstance().releaseDatabase();
        ExtraDatabase.getInstance().releaseDatabase();
    }

}
