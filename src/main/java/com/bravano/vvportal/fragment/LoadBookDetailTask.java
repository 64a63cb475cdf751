/*
 * Runs off the main thread to load one series by id and type. It passes in the book ids the user
 * has paid for, read first from the purchase database, and broadcasts the result through the data
 * fragment. A series with an empty book id string is sent as null. Any exception is logged, and
 * nothing is broadcast.
 */
package com.bravano.vvportal.fragment;

import android.text.TextUtils;

import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.dao.PurchaseDbManager;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.Series;

class LoadBookDetailTask implements Runnable {

    final int id;
    final int type;
    final BookStoreDataFragment fragment;

    LoadBookDetailTask(BookStoreDataFragment fragment, int id, int type) {
        this.fragment = fragment;
        this.id = id;
        this.type = type;
    }

    public void run()
    {
        try
        {
            String payedIds = PurchaseDbManager.getInstance().getPayedSeriesBookIds();
            Series series = BookDao.getInstance().loadSeries(id, type, true, payedIds, true, -1);

            // A series with no book ids counts as not found, so listeners receive null instead of
            // an empty series.
            if (TextUtils.isEmpty(series.bookIdStr)) {
                series = null;
            }

            fragment.broadcastSeriesData(series);

        }catch (Exception e){
            ErrorLogger.log(e);
        }
    }
}
