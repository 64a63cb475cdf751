/*
 * Loads the logged-in user's services by user id off the main thread and broadcasts them with the
 * refresh flag. With no logged-in user nothing is loaded or sent. Exceptions are logged.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.logs.ErrorLogger;

import java.util.ArrayList;

class LoadUserRecordTask implements Runnable {

    final boolean refresh;
    final BookStoreDataFragment fragment;

    LoadUserRecordTask(BookStoreDataFragment fragment, boolean refresh) {
        this.fragment = fragment;
        this.refresh = refresh;
    }

    public void run()
    {
        try
        {
            if (MyApplication.instance.user != null) {
                ArrayList localArrayList = BookDao.getInstance().loadServices(MyApplication.instance.user.id);

                fragment.broadcastServiceData(localArrayList, refresh);
            }

        }catch (Exception e){
            ErrorLogger.log(e);
        }
    }
}
