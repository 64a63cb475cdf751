/*
 * Loads channels with detail for id 5 off the main thread, stores them in the data fragment's
 * bookSetList, and then broadcasts. Both flags pass through unchanged. On error only a log entry
 * is written.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.logs.ErrorLogger;

class LoadBookSetTask implements Runnable {

    final BookStoreDataFragment fragment;
    final boolean getDbData;
    final boolean scrollList;

    LoadBookSetTask(BookStoreDataFragment fragment, boolean getDbData, boolean scrollList) {
        this.fragment = fragment;
        this.getDbData = getDbData;
        this.scrollList = scrollList;
    }

    public void run()
    {
        try
        {
            // The list is stored before the broadcast, so receivers that read bookSetList see the
            // new data.
            fragment.bookSetList = BookDao.getInstance().loadChannelsWithDetail(5);

            fragment.broadcastBookSetView(getDbData, scrollList);

        }catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
