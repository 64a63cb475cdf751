/*
 * Saves the reading section and progress off the UI thread through BookTaskManager with a
 * Unix-seconds timestamp and updates the bookshelf status for the section; afterwards it calls
 * updatePageState on the UI thread.
 */
package com.bravano.vvportal.viewer.activity;

import android.os.AsyncTask;

import com.bravano.vvportal.async.BookTaskManager;
import com.bravano.vvportal.db.BookShelfTasks;

class SaveProgressTask extends AsyncTask<Void, Void, Void> {
    final EpubActivity activity;

    SaveProgressTask(EpubActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... p) {
        // Only a book of type 1 is saved; any other type skips storage but still gets
        // updatePageState.
        if (1 == activity.bookState.book.type) {
            BookTaskManager.getInstance().saveProgress(activity.bookState.bookId, activity.bookState.userId, activity.bookState.readSection, activity.bookState.readProgressInSection, System.currentTimeMillis() / 1000);
            //更新书架的阅读状态
            BookShelfTasks.updateBookStatus(activity.bookState.bookId, activity.bookState.readSection);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.updatePageState();
    }
}
