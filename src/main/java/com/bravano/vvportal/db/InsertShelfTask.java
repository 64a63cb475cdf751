/*
 * Runnable behind BookShelfTasks.insertShelfAsync that passes member id, id and type to
 * BookDao.deleteNewsPraise on the executor.
 */
package com.bravano.vvportal.db;

import com.bravano.vvportal.dao.BookDao;

import java.sql.SQLException;

final class InsertShelfTask implements Runnable {
    final int memberId;
    final int id;
    final int type;

    InsertShelfTask(int memberId, int id, int type) {
        this.memberId = memberId;
        this.id = id;
        this.type = type;
    }

    @Override
    public void run() {
        try {
            BookDao.getInstance().deleteNewsPraise(memberId, id, type);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
