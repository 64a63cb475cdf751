/*
 * Computes the page count of each section from 1 to totalSection in the background, pausing 100 ms
 * between sections. When it finishes uncancelled and dataLoaded is still false, it sets dataReady,
 * the flag that gates page-number text, seeking and progress sync elsewhere. It then refreshes the
 * current page's footer, the toolbar page text and the progress.
 */
package com.bravano.vvportal.viewer.activity;

import android.os.AsyncTask;

import com.bravano.vvportal.viewer.epub.model.EpubChapter;
import com.bravano.vvportal.viewer.epub.util.EpubPageIndexer;

class EpubPageLoopTask extends AsyncTask<Void, Void, Boolean> {
    final EpubActivity activity;

    EpubPageLoopTask(EpubActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        int count = activity.bookState.totalSection;
        for (int i = 1; i <= count; i++) {
            // Cancellation is checked before and after each section, so a cancel stops the loop
            // within one section. Returning false leaves dataReady unchanged.
            if (isCancelled()) {return false;}
            activity.bookData.computePageCount(i);
            if (isCancelled()) {return false;}
            try {
                // An interrupt during the pause is only logged and the loop carries on.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (!activity.dataLoaded && result) {
            // dataReady is set even when the activity is already destroyed; only the UI steps are
            // skipped.
            activity.dataReady = true;
            if(!activity.isDestroyed()) {
                activity.pageManager.dispatchDetach(activity.currentPage);
                int[] towPageIndex = EpubPageIndexer.pageRangeOf(activity.bookState.isLand, activity.bookState.isShiduSection, activity.currentPage);
                // The page text comes from the saved section and progress rather than from the
                // pager position.
                EpubChapter epubChapter = activity.bookData.getScaledRange(activity.bookState.readSection, activity.bookState.readProgressInSection);
                int currentPage = activity.bookData.getOffsetOf(epubChapter);
                int totalPage = activity.bookData.getTotalPages();
                if (towPageIndex[0] < 1) {
                    activity.toolBarFragment.updatePageText(0, currentPage, totalPage);
                } else {
                    activity.toolBarFragment.updatePageText(currentPage, currentPage + 1, totalPage);
                }
                activity.updateProgress();
            }
        }
    }
}
