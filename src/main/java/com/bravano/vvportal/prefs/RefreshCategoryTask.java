/*
 * AsyncTask that takes three integers: category index, category id and item id, in that order. It
 * calls BookShelfTasks.deleteShelfBookAsync on the background thread. Back on the main thread, a
 * false result sends the "refresh_category_data" broadcast, and a true result sends nothing.
 */
package com.bravano.vvportal.prefs;

import android.content.Intent;
import android.os.AsyncTask;

import com.bravano.vvportal.db.BookShelfTasks;
import com.bravano.vvportal.helper.BroadcastHelper;

public class RefreshCategoryTask extends AsyncTask<Integer,Void,Boolean> {

    public RefreshCategoryTask() {

    }

    protected Boolean refreshCategory(Integer... param) {

        boolean result = false;

        // param must hold at least three values. A -1 in cat_id or item_id skips the delete and
        // yields false, which still triggers the refresh broadcast. For example, execute(0, -1, 7)
        // returns false.
        int cat_index = param[0];
        int cat_id = param[1];
        int item_id = param[2];

        if(cat_id != -1 && item_id != -1) {

            result = BookShelfTasks.deleteShelfBookAsync(cat_id, item_id, cat_index);

        }

        return result;
    }

    protected void onRefreshResult(Boolean deleted) {

        if(!deleted) {

            Intent i = new Intent("refresh_category_data");
            BroadcastHelper.sendBroadcast(i);

        }

        super.onPostExecute(deleted);
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        return refreshCategory(params);
    }

    @Override
    protected void onPostExecute(Boolean deleted) { onRefreshResult(deleted); }
}
