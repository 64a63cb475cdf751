/*
 * Lays out pages around the given chapter with turnPage in the background and computes the pager
 * item count that results. On completion, when the activity is not destroyed and that count
 * differs from the adapter's count, it calls updateEpubPayFlag. A task cancelled before it starts
 * returns 0, and onPostExecute ignores that value.
 */
package com.bravano.vvportal.viewer.activity;

import android.os.AsyncTask;

import com.bravano.vvportal.viewer.epub.model.EpubChapter;
import com.bravano.vvportal.viewer.epub.util.EpubPageIndexer;

class EpubPageCountTask extends AsyncTask<EpubChapter, Void, Integer> {
    final EpubActivity activity;

    EpubPageCountTask(EpubActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(EpubChapter... params) {
        if (isCancelled()) {return 0;}
        EpubChapter chapter = params[0];
        activity.bookData.turnPage(chapter, 3);
        // The index of the last page plus one is the number of pager items; a last index of 41
        // gives 42.
        return EpubPageIndexer.pageIndexOf(activity.bookState.isLand, activity.bookState.isShiduSection, activity.bookData.getLastPageNum(), activity.bookData.getLastPageNum()) + 1;
    }

    @Override
    protected void onPostExecute(Integer pageCount) {
        super.onPostExecute(pageCount);
        if(!activity.isDestroyed()) {
            if (pageCount > 0 && activity.pager.getAdapter().getCount() != pageCount) {
                activity.updateEpubPayFlag();
            }
        }
    }
}
