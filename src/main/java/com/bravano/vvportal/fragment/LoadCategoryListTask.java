/*
 * Reads the stored search keywords off the main thread and hands them to the data fragment's
 * broadcastSearchKeywords. Any exception is logged, and no broadcast is made.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.logs.ErrorLogger;

import java.util.ArrayList;

class LoadCategoryListTask implements Runnable {

    final BookStoreDataFragment fragment;

    LoadCategoryListTask(BookStoreDataFragment fragment) {
        this.fragment = fragment;
    }

    public void run()
    {
        try
        {
            ArrayList localArrayList = BookDao.getInstance().loadKeywords();

            fragment.broadcastSearchKeywords(localArrayList);

        }catch (Exception e){
            ErrorLogger.log(e);
        }
    }
}
