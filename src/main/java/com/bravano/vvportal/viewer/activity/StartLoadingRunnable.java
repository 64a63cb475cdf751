/*
 * Starts a new OpenBookThread for the stored download info each time it runs, so loading the book
 * and building the intent happen off the calling thread.
 */
package com.bravano.vvportal.viewer.activity;

import com.bravano.vvportal.viewer.pdf.download.DownloadInfo;

class StartLoadingRunnable implements Runnable {
    final ViewerLoadingActivity activity;
    final DownloadInfo info;

    StartLoadingRunnable(ViewerLoadingActivity activity, DownloadInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void run() {
        // 开始线程(准备变量)
        new OpenBookThread(activity, info).start();
    }
}
