/*
 * Runnable behind BookShelfTasks.clearAllData that calls LocalDataStore.logoutMembers on the
 * executor; any exception is logged, not rethrown.
 */
package com.bravano.vvportal.db;

import com.bravano.vvportal.dao.LocalDataStore;
import com.bravano.vvportal.logs.ErrorLogger;

final class ClearAllTask implements Runnable {
    @Override
    public void run() {
        try {
            LocalDataStore.getInstance().logoutMembers();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
