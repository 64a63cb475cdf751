/*
 * Runnable behind BookShelfTasks.setActiveBook that calls BookDao.addDefaultShelf with the id on
 * the executor.
 */
package com.bravano.vvportal.db;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.dao.BookDao;

final class SetActiveBookTask implements Runnable {
    final int id;

    SetActiveBookTask(int id) {
        this.id = id;
    }

    @Override
    public void run() {
        try {
                long res = BookDao.getInstance().addDefaultShelf(id);
                // Only a result other than -1 updates the application's active book flag and id.
                // An exception from addDefaultShelf is printed and changes neither field.
                if (res != -1) {
                    MyApplication.instance.activeBookChanged = true;
                    MyApplication.instance.activeBookId = id;
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
