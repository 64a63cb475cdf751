/*
 * Loads a shelf and its records off the main thread as a map with the keys shelf and record. The
 * shelf list is sorted newest first, and both lists are broadcast with the refresh flag. Any
 * exception is logged, and nothing is sent.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.dao.ShelfDao;
import com.bravano.vvportal.logs.ErrorLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

class LoadShelfTask implements Runnable {

    final int shelfId;
    final boolean refresh;
    final BookStoreDataFragment fragment;

    LoadShelfTask(BookStoreDataFragment fragment, int shelfId, boolean refresh) {
        this.fragment = fragment;
        this.shelfId = shelfId;
        this.refresh = refresh;
    }

    public void run()
    {
        try
        {
            HashMap localHashMap = ShelfDao.getInstance().loadShelfAndRecords(this.shelfId);
            ArrayList shelfAL = (ArrayList) localHashMap.get("shelf");
            // A missing shelf list is passed on as null without sorting. RecordDateComparator
            // orders by addTime descending, so an item added at 200 comes before one added at 100.
            // The record list keeps its stored order.
            if(shelfAL !=  null){
                Collections.sort(shelfAL, new RecordDateComparator(this));
            }
            ArrayList recordAL = (ArrayList) localHashMap.get("record");
            fragment.broadcastBookSets(refresh, shelfAL, recordAL);

        }catch (Exception e){
            ErrorLogger.log(e);
        }
    }
}
