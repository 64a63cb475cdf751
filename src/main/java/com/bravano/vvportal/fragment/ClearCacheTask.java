/*
 * Deletes the downloaded book directory in the background and, when that reports 1, also deletes
 * read records and clears the download tables. On the UI thread, -1 shows an error toast, 1 sends
 * a "clear_cache_success" broadcast, and any other value such as 0 does nothing.
 */
package com.bravano.vvportal.fragment;

import android.content.Intent;
import android.os.AsyncTask;

import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.dao.BookDownloadDao;
import com.bravano.vvportal.download.DownloadQueueManager;
import com.bravano.vvportal.exception.AppException;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.helper.FileCacheHelper;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.prefs.FileCopier;
import com.zjupress.aHsBsV1.R;

class ClearCacheTask extends AsyncTask<Void, Void, Integer> {
    final PersonalFragment fragment;

    ClearCacheTask(PersonalFragment personalFragment) {
        this.fragment = personalFragment;
    }

    // returns the clearing status, or -1 when storage is unavailable or an error occurs
    @Override
    protected Integer doInBackground(Void... voids) {
        int status = 0;
        try {
            if (FileCacheHelper.isSdCardMounted()) {
                // Holding the download queue manager's lock keeps other code that synchronizes on
                // the same lock from running while the directory and tables are cleared.
                synchronized (DownloadQueueManager.getInstance().lock) {
                    try {
                        status = FileCopier.clearBookDir();
                    } catch (AppException e) {
                        ErrorLogger.log(e);
                        status = -1;
                    }
                    // The database rows are removed only when clearBookDir returned 1. An
                    // AppException sets -1, so the records are left in place.
                    if (status == 1) {
                        BookDao.getInstance().deleteReadRecords();
                        BookDownloadDao.getInstance().clearAllTables();
                    }
                    return Integer.valueOf(status);
                }
            }
            return Integer.valueOf(-1);
        } catch (Exception e2) {
            ErrorLogger.log(e2);
            return -1;
        }
    }

    @Override
    protected void onPostExecute(Integer status) {
        super.onPostExecute(status);
        if (!isCancelled()) {
            if (status.intValue() == -1) {
                this.fragment.host.showToast(R.string.sts_14001);
            } else if (status.intValue() == 1) {
                BroadcastHelper.sendBroadcast(new Intent("clear_cache_success"));
            }
        }
    }
}
