/*
 * Reads the download status of the activity's video file on a background thread and stores it in
 * fileStatus, then syncs the controls on the main thread.
 */
package com.bravano.vvportal.viewer.activity;

import android.os.AsyncTask;

import com.bravano.vvportal.dao.BookDownloadDao;
import com.bravano.vvportal.logs.ErrorLogger;

class LoadDownloadStateTask extends AsyncTask<Void, Void, Void> {
    final PDFVideoActivity activity;

    LoadDownloadStateTask(PDFVideoActivity activity) {
        this.activity = activity;
    }

    // 后台读取当前媒体文件的下载状态
    protected Void loadDownloadState(Void... params) {
        try {
            // On failure, fileStatus keeps its previous value and the error is only logged.
            activity.fileStatus = BookDownloadDao.getInstance().getVideoFileState(activity.bookId, activity.mediaId);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return null;
    }

    protected void refreshViewer(Void p1) {
        // Skips the sync if the activity was destroyed while the query ran.
        if (!activity.isDestroyed()) activity.syncControlProgress();
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadDownloadState(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        refreshViewer(result);
    }
}
