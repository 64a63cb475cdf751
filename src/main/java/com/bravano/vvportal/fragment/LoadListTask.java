/*
 * Reads the stored search records off the main thread and hands them to broadcastSearchRecords. If
 * it fails, an exception is logged and nothing is broadcast.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.logs.ErrorLogger;

import java.util.ArrayList;

class LoadListTask implements Runnable {
    final BookStoreDataFragment fragment;

    LoadListTask(BookStoreDataFragment fragment) {
        this.fragment = fragment;
    }

    public void run()
    {
        try
        {
            ArrayList localArrayList = BookDao.getInstance().loadSearchRecords();

            fragment.broadcastSearchRecords(localArrayList);

        }catch (Exception e){
            ErrorLogger.log(e);
        }
    }
}
