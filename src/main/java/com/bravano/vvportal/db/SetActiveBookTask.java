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
                // App state changes only when setActiveBook does not return -1, so on failure the
                // previous active book stays.
                long res = BookDao.getInstance().setActiveBook(id);
                if (res != -1) {
                    MyApplication.appState.activeBookChanged = true;
                    MyApplication.appState.activeBookId = id;
                }

        } catch (Exception e) {
            // Printed to the stack trace, not sent to ErrorLogger.
            e.printStackTrace();
        }
    }
}
