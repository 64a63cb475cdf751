/*
 * Checks on the executor whether each listed id is stored locally as a book. At the first missing
 * one, it queues a single series detail request through DetailLoader.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.logs.ErrorLogger;

import java.util.ArrayList;

final class CheckItemsTask implements Runnable {
    final ArrayList list;
    final int flag;
    final String suffix;

    CheckItemsTask(ArrayList list, int flag, String suffix) {
        this.list = list;
        this.flag = flag;
        this.suffix = suffix;
    }

    @Override
    public void run() {
        try {
            // One missing item is enough to request the series detail once.
            for (Object aList : list) {
                // The list is raw, so each element is cast. A non-Integer element throws, the
                // catch below logs it, and the scan ends there.
                int ik = (Integer) aList;
                if (!BookDao.getInstance().isBookOrSeriesExists(1, ik)) {
                    DetailLoader.requestDetailCallback(this.flag, this.suffix, 2, null);
                    break;
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

    }
}
