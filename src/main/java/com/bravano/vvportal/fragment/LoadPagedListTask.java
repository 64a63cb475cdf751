/*
 * Reads a slice of stored messages, given by start and count, off the main thread. It broadcasts
 * the slice with the refresh flag. Any exception is logged, and the broadcast is skipped.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.logs.ErrorLogger;

import java.util.ArrayList;

class LoadPagedListTask implements Runnable {

    final int start;
    final int count;
    final boolean refresh;
    final BookStoreDataFragment fragment;

    LoadPagedListTask(BookStoreDataFragment fragment, int start, int count, boolean refresh) {
        this.fragment = fragment;
        this.start = start;
        this.count = count;
        this.refresh = refresh;
    }

    public void run()
    {
        try
        {
            ArrayList localArrayList = BookDao.getInstance().loadMessages(start, count);

            fragment.broadcastMessages(localArrayList, refresh);

        }catch (Exception e){
            ErrorLogger.log(e);
        }
    }
}
