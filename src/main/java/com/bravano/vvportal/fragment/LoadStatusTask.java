/*
 * Loads the stored categories off the main thread into the data fragment's recommendList, then
 * broadcasts with the refresh flag. On error it only logs.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.logs.ErrorLogger;

class LoadStatusTask implements Runnable {

    final boolean refresh;
    final BookStoreDataFragment fragment;

    LoadStatusTask(BookStoreDataFragment fragment, boolean refresh) {
        this.fragment = fragment;
        this.refresh = refresh;
    }

    public void run()
    {
        try
        {
            fragment.recommendList = BookDao.getInstance().loadCategories();

            fragment.broadcastCategory(refresh);

        }catch (Exception e){
            ErrorLogger.log(e);
        }
    }
}
