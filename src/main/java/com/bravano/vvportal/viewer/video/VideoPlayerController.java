package com.bravano.vvportal.viewer.video;

import android.os.AsyncTask;

import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.model.BookItem;
import com.bravano.vvportal.viewer.activity.BaseViewerActivity;

/**
 * Reloads the open book's record (with its purchase state) after a login or a purchase, off the
 * main thread, and hands it to the viewer's onDataLoaded. The viewer data fragment keeps the task
 * across recreation; attachActivity points it at the current viewer (null while none).
 */
public class VideoPlayerController extends AsyncTask<Integer, Void, BookItem> {

    private BaseViewerActivity activity;

    public VideoPlayerController(BaseViewerActivity activity) {
        this.activity = activity;
    }

    public void attachActivity(BaseViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    protected BookItem doInBackground(Integer... bookIds) {
        try {
            return BookDao.getInstance().loadBookWithPay(bookIds[0]);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(BookItem bookItem) {
        if (activity != null && bookItem != null) {
            activity.onDataLoaded(bookItem);
        }
    }
}
