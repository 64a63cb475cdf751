/*
 * Counts a user's unread messages in the background and updates the fragment's message badge: the
 * badge is hidden when the count is 0, otherwise it shows the number as text.
 */
package com.bravano.vvportal.fragment;

import android.os.AsyncTask;

import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.logs.ErrorLogger;

import java.sql.SQLException;

class DeleteRecordTask extends AsyncTask<Integer, Void, Integer> {
    final PersonalFragment fragment;

    DeleteRecordTask(PersonalFragment personalFragment) {
        this.fragment = personalFragment;
    }

    @Override
    protected Integer doInBackground(Integer... uids) {
        // Only the first argument is read, so execute must be given at least one uid.
        int uid = uids[0].intValue();
        try {
            return Integer.valueOf(BookDao.getInstance().countUnreadMessages(uid));
        } catch (SQLException e) {
            ErrorLogger.log(e);
            // A database error is treated as zero unread messages, so the badge is hidden.
            return 0;
        }
    }

    @Override
    protected void onPostExecute(Integer remain) {
        if (!isCancelled()) {
            if (remain.intValue() == 0) {
                this.fragment.hideMessageCount();
            } else {
                this.fragment.showMessageCount(String.valueOf(remain));
            }
        }
    }
}
